/*
 * Holds one device model's brand, type, colors, capacities and miscModels as a
 * kotlinx-serializable data record.
 */
package com.ralrovio.checkin.server.model.device

import com.adcentral.client.model.device.DeviceTypes
import kotlinx.serialization.Serializable

/**
 * When decoding, only sortOrder may be missing and becomes null; every other property must be
 * present.
 */
@Serializable
data class DeviceModelSpreadsheet(
    val brand: String,
    val type: DeviceTypes,
    val model: String,
    val colors: List<String>,
    val miscModels: List<String>,
    val sortOrder: Int? = null,
    val capacities: List<Int>
)
