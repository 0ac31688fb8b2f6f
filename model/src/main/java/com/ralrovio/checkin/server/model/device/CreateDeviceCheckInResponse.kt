/*
 * Serializable wrapper that holds exactly one DeviceCheckIn for encoding.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CreateDeviceCheckInResponse(val deviceCheckIn: DeviceCheckIn)
