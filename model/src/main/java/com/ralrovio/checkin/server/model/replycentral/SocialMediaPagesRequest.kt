/*
 * Serializable request where absent search and first decode to null and 50, while accountId and
 * offset must be present.
 */
package com.ralrovio.checkin.server.model.replycentral

import kotlinx.serialization.Serializable

@Serializable
data class SocialMediaPagesRequest(
    val accountId: String,
    val search: String? = null,
    val first: Int = 50,
    val offset: Int
)
