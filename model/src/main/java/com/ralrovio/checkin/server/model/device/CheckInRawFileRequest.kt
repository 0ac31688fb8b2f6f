/*
 * Serializable request that carries one file's bytes as Base64 text, tagged with store, name,
 * extension and content type.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInRawFileRequest(
    val storeId: Int,
    val fileName: String,
    val fileBytesBase64: String,
    val extension: String,
    val contentType: String
)
