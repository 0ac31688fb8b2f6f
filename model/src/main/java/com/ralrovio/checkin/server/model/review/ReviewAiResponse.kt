/*
 * Serializable reply pairing a review id with its non-null response text.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class ReviewAiResponse(
    val reviewId: String,
    val response: String,
)
