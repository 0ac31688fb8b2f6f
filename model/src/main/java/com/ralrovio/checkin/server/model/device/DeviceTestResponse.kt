/*
 * Serializable wrapper that carries a single DeviceTest under the deviceTest key.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTestResponse(val deviceTest: DeviceTest)
