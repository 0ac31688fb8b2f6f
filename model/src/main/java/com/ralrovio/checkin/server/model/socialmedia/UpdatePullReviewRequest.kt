/*
 * Pairs a business page id with a social media type in one value that kotlinx serialization can
 * encode and decode.
 */
package com.ralrovio.checkin.server.model.socialmedia

import kotlinx.serialization.Serializable

@Serializable
data class UpdatePullReviewRequest(
    val businessPageId: String,
    val socialMedia: SocialMediaType
)
