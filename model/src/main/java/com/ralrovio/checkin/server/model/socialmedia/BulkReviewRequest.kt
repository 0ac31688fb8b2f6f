package com.ralrovio.checkin.server.model.socialmedia

import kotlinx.serialization.Serializable

/**
 * Request model carrying a batch of reviews for an account.
 */
@Serializable
data class BulkReviewRequest(
    val accountId: String,
    val reviews: List<SocialMediaReview>,
)
