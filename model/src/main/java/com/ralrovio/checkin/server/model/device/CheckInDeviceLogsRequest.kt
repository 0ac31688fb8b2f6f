/*
 * Carries one log file as Base64 text, keyed by store and test ids.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInDeviceLogsRequest(
    val storeId: Int,
    val testId: Int,
    val fileName: String,
    val fileBytesBase64: String,
)
