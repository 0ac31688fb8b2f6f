/*
 * Serializable request carrying one check-in file: its name, extension and contents as Base64
 * text.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInFileRequest(
    val checkInId: String,
    val fileName: String,
    val fileBytesBase64: String,
    val extension: String,
)
