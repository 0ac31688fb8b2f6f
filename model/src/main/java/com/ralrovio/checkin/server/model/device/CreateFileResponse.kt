/*
 * Serializable reply holding a single CheckInFile, which may be null.
 */
package com.ralrovio.checkin.server.model.device

import com.adcentral.client.model.checkin.CheckInFile
import kotlinx.serialization.Serializable

@Serializable
data class CreateFileResponse(
    val checkInFile: CheckInFile?
)
