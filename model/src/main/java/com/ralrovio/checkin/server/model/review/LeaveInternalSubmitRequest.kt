package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

/**
 * Payload untuk submit leave-internal-review ke [recipientId].
 */
@Serializable
data class LeaveInternalSubmitRequest(
    val rate: Int,
    val recipientId: String,
    val feedback: String? = null,
)
