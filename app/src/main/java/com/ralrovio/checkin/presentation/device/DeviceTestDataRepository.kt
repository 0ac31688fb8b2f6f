/*
 * Holds one device's test results as a single value: a uuid, eight info sections (six of them the
 * IOS variants from iosdevicetester) and a totalEmptyKeys count.
 */
package com.ralrovio.checkin.presentation.device

import com.ralrovio.iosdevicetester.DeviceAccountLocksInfo
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceOptionsInfo
import com.ralrovio.iosdevicetester.DevicePartsVerificationInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfo

/**
 * Every property has a default, so DeviceTestDataRepository() yields a record whose sections are
 * freshly constructed default instances, and copy() can replace one section while keeping the
 * rest; as a data class, equals, hashCode and copy cover all ten properties.
 */
data class DeviceTestDataRepository(
    val uuid: String = "",
    val deviceBasicInfo: DeviceBasicInfo.IOS = DeviceBasicInfo.IOS(),
    val deviceStatusInfo: DeviceStatusInfo.IOS = DeviceStatusInfo.IOS(),
    val deviceBatteryStatusInfo: DeviceBatteryStatusInfo.IOS = DeviceBatteryStatusInfo.IOS(),
    val deviceAccountLockInfo: DeviceAccountLocksInfo.IOS = DeviceAccountLocksInfo.IOS(),
    val devicePartsVerificationInfo: DevicePartsVerificationInfo = DevicePartsVerificationInfo(),
    val deviceInternalDiagnosticInfo: DeviceInternalDiagnosticsInfo.IOS = DeviceInternalDiagnosticsInfo.IOS(),
    val deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS = DeviceCapabilitiesInfo.IOS(),
    val deviceOptionsInfo: DeviceOptionsInfo = DeviceOptionsInfo(),
    val totalEmptyKeys: Int = 0
)
