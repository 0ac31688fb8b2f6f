package com.ralrovio.checkin.server.model.socialmedia

import kotlinx.serialization.Serializable

/**
 * Request model for retrieving reviews from a business page.
 */
@Serializable
data class BusinessPageReviewsRequest(
    val businessPageId: String,
    val socialMedia: SocialMediaType,
    val limit: Int,
    val offset: Int,
)
