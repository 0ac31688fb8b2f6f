/*
 * Serializable wrapper that holds exactly one DeviceModel under the key model.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class UpdateModelResponse(val model: DeviceModel)
