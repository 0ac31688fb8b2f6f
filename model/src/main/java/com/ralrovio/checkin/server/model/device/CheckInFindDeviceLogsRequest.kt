/*
 * Serializable request for finding device logs by store id, test id and file name.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInFindDeviceLogsRequest(
    val storeId: Int,
    val testId: Int,
    val fileName: String,
)
