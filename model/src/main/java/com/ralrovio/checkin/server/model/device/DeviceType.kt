/*
 * Pairs a device type name with an integer position.
 */
package com.ralrovio.checkin.server.model.device

data class DeviceType(
    val name: String,
    val position: Int
)
