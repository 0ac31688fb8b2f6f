/*
 * Groups one Android device's test results into a single immutable value: an identifier, six
 * Android-specific info records from the device tester library, and an integer count.
 */
package com.ralrovio.checkin.presentation.android

import com.ralrovio.iosdevicetester.DeviceAccountLocksInfo
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfo

/**
 * Every property has a default, so a blank instance can be built with no arguments and then filled
 * in step by step through the generated copy function; equality compares all eight properties.
 */
data class AndroidDeviceTestDataRepository(
    val uuid: String = "",
    val deviceBasicInfo: DeviceBasicInfo.Android = DeviceBasicInfo.Android(),
    val deviceStatusInfo: DeviceStatusInfo.Android = DeviceStatusInfo.Android(),
    val deviceBatteryStatusInfo: DeviceBatteryStatusInfo.Android = DeviceBatteryStatusInfo.Android(),
    val deviceAccountLocksInfo: DeviceAccountLocksInfo.Android = DeviceAccountLocksInfo.Android(),
    val deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android = DeviceCapabilitiesInfo.Android(),
    val deviceInternalDiagnosticInfo: DeviceInternalDiagnosticsInfo.Android = DeviceInternalDiagnosticsInfo.Android(),
    val totalEmptyKeys: Int = 0,
)
