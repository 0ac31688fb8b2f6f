/*
 * Serializable wrapper that carries a business page's reviews as one list of SocialMediaReview
 * objects.
 */
package com.ralrovio.checkin.server.model.socialmedia

import kotlinx.serialization.Serializable

@Serializable
data class BusinessPageReviewsResponse(
    val reviews: List<SocialMediaReview>
)
