/*
 * Serializable request body holding only the integer id of the ticket to review.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class TicketReviewGenerateRequest(
    val ticketId: Int
)
