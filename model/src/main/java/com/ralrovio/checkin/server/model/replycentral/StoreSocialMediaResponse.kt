package com.ralrovio.checkin.server.model.replycentral

import com.adcentral.client.model.review.StoreSocialMediaPageReport
import kotlinx.serialization.Serializable

/**
 * A store's social media pages.
 */
@Serializable
data class StoreSocialMediaResponse(
    val pages: List<StoreSocialMediaPageReport>
)
