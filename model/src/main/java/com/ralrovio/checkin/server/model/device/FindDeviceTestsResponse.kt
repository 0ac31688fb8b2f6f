/*
 * Serializable response that carries only a list of device tests, with no row count.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceTestsResponse(
    val deviceTests: List<DeviceTest>,
)
