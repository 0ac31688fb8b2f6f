/*
 * Serializable payload carrying a store's file as Base64 text; activityFeedId may be omitted and
 * then defaults to null.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CreateFileRequest(
    val storeId: Int,
    val fileName: String,
    val fileBytesBase64: String,
    val extension: String,
    val activityFeedId: Int? = null
)
