/*
 * Serializable reply pairing a pre-signed URL with the id of the created image file.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class BuybackImageFileCreateResponse(
    val preSignedUrl: String,
    val imageFileId: String
)
