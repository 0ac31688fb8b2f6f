/*
 * A serializable value holding one social media review of a business page, with its creation time
 * encoded as an ISO-8601 string.
 */
package com.ralrovio.checkin.server.model.socialmedia

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Only reviewerAvatar may be omitted when decoding; it then defaults to null.
 */
@Serializable
data class SocialMediaReview(
    val reviewId: String,
    val reviewerName: String,
    val reviewerAvatar: String? = null,
    val starRate: Int,
    val comment: String,
    val isAnonymous: Boolean,
    @Serializable(with = InstantIso8601Serializer::class)
    val createTime: Instant,
    val businessPageId: String,
    val socialMedia: SocialMediaType
)
