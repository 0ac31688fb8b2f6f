/*
 * Serializable wrapper holding device names as plain strings.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class FindOtherDeviceTypesItemResponse(
    val devices: List<String>,
)
