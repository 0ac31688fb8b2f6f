/*
 * Serializable record tying a brand id to one DeviceTypes value, with its own isOpenField flag.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceBrandConfiguration(val brandId: Int, val type: DeviceTypes, val isOpenField: Boolean)
