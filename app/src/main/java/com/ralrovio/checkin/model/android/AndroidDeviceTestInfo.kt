/*
 * Bundles the Android-specific basic, status, battery, account-lock, capability and
 * internal-diagnostic info objects, plus an integer count, into one immutable value.
 */
package com.ralrovio.checkin.model.android

import com.ralrovio.iosdevicetester.DeviceAccountLocksInfo
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfo

/**
 * No field has a default, so every caller must supply all seven values, totalEmptyKeys included.
 */
data class AndroidDeviceTestInfo(
    val basicInfo: DeviceBasicInfo.Android,
    val deviceStatusInfo: DeviceStatusInfo.Android,
    val batteryStatusInfo: DeviceBatteryStatusInfo.Android,
    val accountLocksInfo: DeviceAccountLocksInfo.Android,
    val capabilitiesInfo: DeviceCapabilitiesInfo.Android,
    val internalDiagnosticTestsInfo: DeviceInternalDiagnosticsInfo.Android,
    val totalEmptyKeys: Int

)
