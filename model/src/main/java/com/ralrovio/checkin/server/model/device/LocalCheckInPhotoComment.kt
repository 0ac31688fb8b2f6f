/*
 * Holds a file name and path, serializable with kotlinx.serialization.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class LocalCheckInPhotoComment(
    val fileName: String,
    val filePath: String
)
