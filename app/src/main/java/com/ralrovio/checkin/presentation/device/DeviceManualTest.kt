/*
 * Holds one device intake record as an immutable value. Every field has a default, so an empty
 * record can be built first and then filled in with copy.
 */
package com.ralrovio.checkin.presentation.device

import com.ralrovio.checkin.server.model.device.DeviceTypes
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Each construction that omits date calls Clock.System.now(), so two default instances made at
 * different moments are not equal. Answers such as canDeviceTurnedOn are stored as strings rather
 * than booleans.
 */
data class DeviceManualTest(
    val id: Int = 0,
    val date: Instant = Clock.System.now(),
    val type: DeviceTypes = DeviceTypes.SMARTPHONE,
    val deviceManufacturer: String = "",
    val deviceModel: String = "",
    val deviceId: String = "",
    val deviceColor: String = "",
    val devicePassword: String = "",
    val devicePhoneCarrier: String = "",
    val deviceMainProblem: String = "",
    val deviceIssues: String = "",
    val canDeviceTurnedOn: String = "",
    val wasDevicePreviouslyRepaired: String = "",
    val wasDeviceInContactWithLiquids: String = "",
    val areThereAccessoriesLeft: String = "",
    val deviceBatteryRange: String = "",
    val canWeResetDevice: String = "",
    val comments: String = "",
    val location: String = "",
    val deviceImei: String = "",
)
