/*
 * Serializable page of reviews with a nullable nextPageToken; lacking defaults, decoding requires
 * both fields present.
 */
package com.ralrovio.checkin.server.model.socialmedia

import kotlinx.serialization.Serializable

@Serializable
data class ReviewResponse(
    val reviews: List<SocialMediaReview>,
    val nextPageToken: String?,
)
