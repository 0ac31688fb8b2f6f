/*
 * Models a device check-in as one of two variants. One bundles presentation objects from the
 * device tester library, and the other holds free-text form answers. Every constructor parameter
 * has a default, so either variant can be built with no arguments and filled in later with copy.
 */
package com.ralrovio.checkin.presentation.device

import com.ralrovio.checkin.server.model.device.DeviceTypes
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
 * Being sealed, all subclasses are declared here, so a when over DeviceTest can be exhaustive
 * without an else branch; adding a variant makes such whens fail to compile until it is handled.
 */
sealed class DeviceTest {
    /**
     * Both variants override this and default it to SMARTPHONE.
     */
    abstract val type: DeviceTypes

    /**
     * Each section defaults to a newly constructed presentation object, evaluated separately for
     * every instance.
     */
    data class DeviceAutomaticTest(
        override val type: DeviceTypes = DeviceTypes.SMARTPHONE,
        val deviceInfo: BasicInfoPresentation = BasicInfoPresentation(),
        val deviceStatus: DeviceStatusInfoPresentation = DeviceStatusInfoPresentation(),
        val batteryInfo: BatteryInfoPresentation = BatteryInfoPresentation(),
        val accountLock: AccountLocksInfoPresentation = AccountLocksInfoPresentation(),
        val partsVerification: PartsVerificationInfoPresentation = PartsVerificationInfoPresentation(),
        val internalDiagnostic: InternalDiagnosticTestsPresentation = InternalDiagnosticTestsPresentation(),
        val externalDiagnostic: ExternalDiagnosticTestsPresentation = ExternalDiagnosticTestsPresentation(),
        val deviceOptions: DeviceOptionsInfo = DeviceOptionsInfo(),
        val manualTests: ManualTestsPresentation = ManualTestsPresentation(),
    ) : DeviceTest()

    /**
     * Every answer is a String defaulting to empty; as a data class, equality, hashCode and copy
     * cover all these fields.
     */
    data class DeviceManualTest(
        override val type: DeviceTypes = DeviceTypes.SMARTPHONE,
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
    ) : DeviceTest()
}
