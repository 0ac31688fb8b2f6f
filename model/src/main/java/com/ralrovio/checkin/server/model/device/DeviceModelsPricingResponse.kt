/*
 * Serializable response body that wraps one list of device models.
 */
package com.ralrovio.checkin.server.model.device

import com.adcentral.client.model.device.DeviceModel
import kotlinx.serialization.Serializable

@Serializable
data class DeviceModelsPricingResponse(
    val models: List<DeviceModel>
)
