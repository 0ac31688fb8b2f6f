/*
 * Serializable record tying a color name and sort position to a model id.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceModelColor(
    val modelId: Int,
    val name: String,
    val sortOrder: Int
)
