/*
 * Serializable payload that carries a single device test.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceTestResponse(
    val deviceTest: DeviceTest
)
