/*
 * Serializable payload pairing a file name with its Base64-encoded contents.
 */
package com.ralrovio.checkin.server.model.features

import kotlinx.serialization.Serializable

@Serializable
data class FileRequest(
    val fileName: String,
    val fileBytesBase64: String,
)
