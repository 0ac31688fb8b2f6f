/*
 * Serializable response wrapping one device check-in file, which may be null.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindCheckInFileResponse(
    val checkInFile: DeviceCheckInFile?,
)
