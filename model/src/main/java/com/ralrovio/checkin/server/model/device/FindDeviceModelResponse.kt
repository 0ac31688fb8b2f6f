/*
 * Serializable reply wrapping the one DeviceModel returned for a single-model lookup.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceModelResponse(
    val model: DeviceModel
)
