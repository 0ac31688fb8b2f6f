/*
 * Serializable record of a file tied to a check-in by checkInId, with upload time.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class DeviceCheckInFile(
    val id: Int,
    val fileName: String,
    val fileUrl: String,
    val uploadedDate: Instant,
    val checkInId: String
)
