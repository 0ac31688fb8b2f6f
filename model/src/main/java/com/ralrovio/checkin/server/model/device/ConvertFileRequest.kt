/*
 * Serializable request naming source and target extensions, carrying the file content both as a
 * string and as raw bytes.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class ConvertFileRequest(
    val fromExtension: String,
    val fileContent: String,
    val toExtension: String,
    val fileContentArray: ByteArray
)
