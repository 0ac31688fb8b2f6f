/*
 * Serializable payload pairing a check-in id string with one FileData value.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.FileData
import kotlinx.serialization.Serializable

@Serializable
data class UploadCheckInFileRequest(val checkInId: String, val checkInFile: FileData)
