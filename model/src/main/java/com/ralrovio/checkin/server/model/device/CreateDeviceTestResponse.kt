/*
 * Serializable wrapper holding a single DeviceTest, using the same deviceTest field name as
 * CreateDeviceTestRequest.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CreateDeviceTestResponse(val deviceTest: DeviceTest)
