/*
 * Serializable request body carrying only the integer id of one lead.
 */
package com.ralrovio.checkin.server.model.leads

import kotlinx.serialization.Serializable

@Serializable
data class LeadCustomerNotificationRequest(
    val leadId: Int,
)
