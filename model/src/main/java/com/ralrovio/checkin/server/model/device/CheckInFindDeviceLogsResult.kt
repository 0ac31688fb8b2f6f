/*
 * Serializable result that carries a device log file's bytes as one Base64 string.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInFindDeviceLogsResult(
	val fileBytesBase64: String
)
