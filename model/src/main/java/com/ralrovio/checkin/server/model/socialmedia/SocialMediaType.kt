/*
 * Lists the supported social media sources, each carrying its database string.
 */
package com.ralrovio.checkin.server.model.socialmedia

import kotlinx.serialization.Serializable

@Serializable
enum class SocialMediaType(
    val dbValue: String
) {
    GOOGLE_BUSINESS(dbValue = "GOOGLE_BUSINESS")
}
