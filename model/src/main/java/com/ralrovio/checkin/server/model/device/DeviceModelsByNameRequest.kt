/*
 * Serializable request body that carries a list of model name strings.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceModelsByNameRequest(
    val modelsName: List<String>,
)
