/*
 * Serializable wrapper exposing one DeviceCheckIn under the deviceCheckIn property name.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInResponse(
    val deviceCheckIn: DeviceCheckIn,
)
