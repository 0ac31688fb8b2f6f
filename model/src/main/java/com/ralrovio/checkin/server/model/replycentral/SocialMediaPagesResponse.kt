/*
 * Wraps a list of social media pages in one serializable response object.
 */
package com.ralrovio.checkin.server.model.replycentral

import com.adcentral.client.model.socialMedia.SocialMediaPage
import kotlinx.serialization.Serializable

@Serializable
data class SocialMediaPagesResponse(
    val pages: List<SocialMediaPage>
)
