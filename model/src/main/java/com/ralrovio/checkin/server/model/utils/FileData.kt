/*
 * Serializable record of a file's name, path, raw bytes, size in megabytes and extension, with
 * image data that defaults to null.
 */
package com.ralrovio.checkin.server.model.utils

import kotlinx.serialization.Serializable

@Serializable
data class FileData(
    val name: String,
    val path: String,
    val content: ByteArray,
    val sizeMb: Double,
    val extension: String,
    val imageData: ImageDataFile? = null,
)
