/*
 * Serializable request body pairing one integer store id with one lead id.
 */
package com.ralrovio.checkin.server.model.leads

import kotlinx.serialization.Serializable

@Serializable
data class LeadStoreNotificationRequest(
    val storeId: Int,
    val leadId: Int,
)
