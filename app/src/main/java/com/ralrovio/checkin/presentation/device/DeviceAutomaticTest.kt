/*
 * Gathers the results of an automatic device check into one value, with one read-only field for
 * each report section, each typed by a presentation class from the device tester library.
 */
package com.ralrovio.checkin.presentation.device

import com.ralrovio.iosdevicetester.AccountLocksInfoPresentation
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.BatteryInfoPresentation
import com.ralrovio.iosdevicetester.DeviceOptionsInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.InternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.ManualTestsPresentation
import com.ralrovio.iosdevicetester.PartsVerificationInfoPresentation

/**
 * Each section defaults to its no-argument constructor, so DeviceAutomaticTest() gives a complete
 * value with no null sections. As a data class, copy(batteryInfo = x) replaces one section and
 * keeps the other eight, and equality compares all nine fields.
 */
data class DeviceAutomaticTest(
    val deviceInfo: BasicInfoPresentation = BasicInfoPresentation(),
    val deviceStatus: DeviceStatusInfoPresentation = DeviceStatusInfoPresentation(),
    val batteryInfo: BatteryInfoPresentation = BatteryInfoPresentation(),
    val accountLock: AccountLocksInfoPresentation = AccountLocksInfoPresentation(),
    val partsVerification: PartsVerificationInfoPresentation = PartsVerificationInfoPresentation(),
    val internalDiagnostic: InternalDiagnosticTestsPresentation = InternalDiagnosticTestsPresentation(),
    val externalDiagnostic: ExternalDiagnosticTestsPresentation = ExternalDiagnosticTestsPresentation(),
    val deviceOptions: DeviceOptionsInfo = DeviceOptionsInfo(),
    val manualTests: ManualTestsPresentation = ManualTestsPresentation()
)
