/*
 * Serializable value carrying a recipient id, an integer rate and optional feedback.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class MainstreamStoreReview(
    val recipientId: String,
    val rate: Int,
    val feedback: String? = null,
)
