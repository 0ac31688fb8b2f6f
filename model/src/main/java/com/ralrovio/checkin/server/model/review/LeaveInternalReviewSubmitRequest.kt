package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

/**
 * Payload untuk submit review internal.
 * [ticketId] / [recipientId] boleh null.
 */
@Serializable
data class LeaveInternalReviewSubmitRequest(
    val rate: Int,
    val ticketId: String?,
    val recipientId: String?,
    val feedback: String? = null,
)
