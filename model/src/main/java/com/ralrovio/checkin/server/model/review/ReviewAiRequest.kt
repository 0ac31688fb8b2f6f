/*
 * Serializable request carrying a review id and an optional improveToComment string.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class ReviewAiRequest(
    val improveToComment: String? = null,
    val reviewId: String,
)
