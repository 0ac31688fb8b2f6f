/*
 * Kotlinx-serializable record pairing a device model name with its brand and order value.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.Serializable

@Serializable
data class DeviceModelData(
    val name: String,
    val order: Int,
    val brand: String
)
