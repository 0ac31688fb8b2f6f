/*
 * Serializable response that pairs a list of device tests with a separate totalRows integer.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceTestsResponse2(
    val totalRows: Int,
    val deviceTests: List<DeviceTest>,
)
