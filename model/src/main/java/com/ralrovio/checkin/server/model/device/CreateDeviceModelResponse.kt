/*
 * Serializable wrapper holding a single DeviceModel, encoded under the field name model.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CreateDeviceModelResponse(val model: DeviceModel)
