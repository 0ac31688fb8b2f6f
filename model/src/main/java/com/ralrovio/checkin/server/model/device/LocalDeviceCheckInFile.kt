/*
 * Pairs a local file's path and name with optional check-in records and a status.
 */
package com.ralrovio.checkin.server.model.device

import com.adcentral.client.model.checkin.CheckInFile
import kotlinx.serialization.Serializable

@Serializable
data class LocalDeviceCheckInFile(
    val filePath: String,
    val checkInFile: DeviceCheckInFile? = null,
    val status: FileStatus = FileStatus.NONE,
    val fileName: String,

    val ticketFile: CheckInFile? = null
)
