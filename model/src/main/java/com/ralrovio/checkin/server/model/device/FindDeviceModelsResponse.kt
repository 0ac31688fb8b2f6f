/*
 * Serializable payload that carries a list of device models.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceModelsResponse(
    val models: List<DeviceModel>
)
