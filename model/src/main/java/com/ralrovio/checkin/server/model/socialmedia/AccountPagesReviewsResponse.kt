/*
 * Serializable response that wraps a list of social media reviews.
 */
package com.ralrovio.checkin.server.model.socialmedia

import kotlinx.serialization.Serializable

@Serializable
data class AccountPagesReviewsResponse(
    val reviews: List<SocialMediaReview>,
)
