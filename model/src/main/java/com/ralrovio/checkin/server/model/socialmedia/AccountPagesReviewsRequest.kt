/*
 * Serializable request carrying an account id, a social media type, and integer limit and offset
 * values.
 */
package com.ralrovio.checkin.server.model.socialmedia

import kotlinx.serialization.Serializable

@Serializable
data class AccountPagesReviewsRequest(
    val accountId: String,
    val socialMedia: SocialMediaType,
    val limit: Int,
    val offset: Int,
)
