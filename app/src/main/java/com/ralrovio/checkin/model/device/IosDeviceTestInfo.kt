/*
 * Bundles one iOS device's results from the device tester library into a single immutable value,
 * with a count of empty keys.
 */
package com.ralrovio.checkin.model.device

import com.ralrovio.iosdevicetester.DeviceAccountLocksInfo
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceOptionsInfo
import com.ralrovio.iosdevicetester.DevicePartsVerificationInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfo

/**
 * Parts verification and options use the general types, not the IOS subtypes used by the other
 * fields; totalEmptyKeys is a plain Int with no range check.
 */
data class IosDeviceTestInfo(
    val basicInfo: DeviceBasicInfo.IOS,
    val batteryStatusInfo: DeviceBatteryStatusInfo.IOS,
    val deviceStatusInfo: DeviceStatusInfo.IOS,
    val accountLocksInfo: DeviceAccountLocksInfo.IOS,
    val partsVerificationInfo: DevicePartsVerificationInfo,
    val capabilitiesInfo: DeviceCapabilitiesInfo.IOS,
    val internalDiagnosticTestsInfo: DeviceInternalDiagnosticsInfo.IOS,
    val deviceOptionsInfo: DeviceOptionsInfo,
    val totalEmptyKeys: Int,
)
