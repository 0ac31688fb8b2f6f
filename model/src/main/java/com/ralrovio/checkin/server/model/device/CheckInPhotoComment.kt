/*
 * Serializable record tying a photo's file name to a check-in file.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInPhotoComment(
    val fileName: String,
    val checkInFile: DeviceCheckInFile? = null,
    val checkInFileId: Int = 0,
)
