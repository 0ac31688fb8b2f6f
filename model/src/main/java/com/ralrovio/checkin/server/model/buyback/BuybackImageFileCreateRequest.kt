/*
 * Serializable request carrying one image's file name, activity feed id, store id, content type
 * and content; imageType falls back to image/png when omitted.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class BuybackImageFileCreateRequest(
    val fileName: String,
    val activityFeedId: String,
    val storeId: Int,
    val imageType: String = "image/png",
    val imageContent: String
)
