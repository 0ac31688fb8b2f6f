/*
 * Models a device check-in test record as a sealed hierarchy with three variants that share one
 * set of abstract fields. Every constructor parameter in every variant has a default, so any
 * instance can be built from just the fields a caller knows, with strings empty, the id zero and
 * each presentation object freshly constructed. Code holding only the base type can read the
 * shared fields without casting, and a `when` over it must handle the three nested classes to be
 * exhaustive.
 */
package com.ralrovio.checkin.model.checkIn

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
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * The abstract fields here are the contract every variant must override, so adding one forces a
 * change to all three data classes below.
 */
sealed class CheckInTest {
    abstract val id: Int
    abstract val checkInId: String
    /**
     * Each variant defaults this to Clock.System.now(), evaluated on every construction; two
     * instances built with otherwise identical defaults therefore carry different dates and are
     * not equal under data class equals, while copy() keeps the existing date unless one is
     * passed.
     */
    abstract val date: Instant
    /**
     * The default depends on the variant: SMARTPHONE for the run and manual tests, ANDROID for the
     * Android run test, so a caller that omits it gets the variant's value rather than a shared
     * one.
     */
    abstract val type: DeviceTypes
    abstract val version: String
    abstract val deviceInfo: BasicInfoPresentation
    abstract val deviceStatus: DeviceStatusInfoPresentation
    abstract val batteryInfo: BatteryInfoPresentation
    abstract val accountLock: AccountLocksInfoPresentation
    abstract val internalDiagnostic: InternalDiagnosticTestsPresentation
    abstract val externalDiagnostic: ExternalDiagnosticTestsPresentation
    abstract val manualTests: ManualTestsPresentation

    /**
     * Run-test variant that extends the shared fields with partsVerification and deviceOptions,
     * which the other two variants do not carry; those two take part in this class's equals,
     * hashCode and copy like the inherited ones.
     */
    data class CheckInRunTest(
        override val id: Int = 0,
        override val checkInId: String = "",
        override val date: Instant = Clock.System.now(),
        override val type: DeviceTypes = DeviceTypes.SMARTPHONE,
        override val version: String = "",
        override val deviceInfo: BasicInfoPresentation = BasicInfoPresentation(),
        override val deviceStatus: DeviceStatusInfoPresentation = DeviceStatusInfoPresentation(),
        override val batteryInfo: BatteryInfoPresentation = BatteryInfoPresentation(),
        override val accountLock: AccountLocksInfoPresentation = AccountLocksInfoPresentation(),
        override val internalDiagnostic: InternalDiagnosticTestsPresentation = InternalDiagnosticTestsPresentation(),
        override val externalDiagnostic: ExternalDiagnosticTestsPresentation = ExternalDiagnosticTestsPresentation(),
        override val manualTests: ManualTestsPresentation = ManualTestsPresentation(),
        val partsVerification: PartsVerificationInfoPresentation = PartsVerificationInfoPresentation(),
        val deviceOptions: DeviceOptionsInfo = DeviceOptionsInfo(),
    ) : CheckInTest()

    /**
     * Android run-test variant with exactly the shared fields and nothing else, differing from
     * CheckInRunTest only in its default type and in lacking partsVerification and deviceOptions.
     */
    data class CheckInRunTestAndroid(
        override val id: Int = 0,
        override val checkInId: String = "",
        override val date: Instant = Clock.System.now(),
        override val type: DeviceTypes = DeviceTypes.ANDROID,
        override val version: String = "",
        override val deviceInfo: BasicInfoPresentation = BasicInfoPresentation(),
        override val deviceStatus: DeviceStatusInfoPresentation = DeviceStatusInfoPresentation(),
        override val batteryInfo: BatteryInfoPresentation = BatteryInfoPresentation(),
        override val accountLock: AccountLocksInfoPresentation = AccountLocksInfoPresentation(),
        override val internalDiagnostic: InternalDiagnosticTestsPresentation = InternalDiagnosticTestsPresentation(),
        override val externalDiagnostic: ExternalDiagnosticTestsPresentation = ExternalDiagnosticTestsPresentation(),
        override val manualTests: ManualTestsPresentation = ManualTestsPresentation(),
    ) : CheckInTest()

    /**
     * Manual-test variant that adds free-form device fields on top of the shared ones. Most extras
     * default to empty strings, devicePasswordType defaults to zero, and only canDeviceTurnedOn
     * and otherDeviceType are nullable with a null default, so readers must handle null for those
     * two and "" for the rest when a value was never set.
     */
    data class CheckInManualTest(
        override val id: Int = 0,
        override val checkInId: String = "",
        override val date: Instant = Clock.System.now(),
        override val type: DeviceTypes = DeviceTypes.SMARTPHONE,
        override val version: String = "",
        val deviceManufacturer: String = "",
        val deviceModel: String = "",
        val deviceId: String = "",
        val deviceColor: String = "",
        val devicePassword: String = "",
        val devicePasswordType: Int = 0,
        val devicePhoneCarrier: String = "",
        val deviceMainProblem: String = "",
        val deviceIssues: String = "",
        val canDeviceTurnedOn: String? = null,
        val wasDevicePreviouslyRepaired: String = "",
        val wasDeviceInContactWithLiquids: String = "",
        val areThereAccessoriesLeft: String = "",
        val deviceBatteryRange: String = "",
        val canWeResetDevice: String = "",
        val comments: String = "",
        val location: String = "",
        val deviceImei: String = "",
        val moreDetailsIssue: String = "",
        val backGlassCracked: String = "",
        val additionalAccessories: String = "",
        val otherDeviceType: String? = null,
        override val deviceInfo: BasicInfoPresentation = BasicInfoPresentation(),
        override val deviceStatus: DeviceStatusInfoPresentation = DeviceStatusInfoPresentation(),
        override val batteryInfo: BatteryInfoPresentation = BatteryInfoPresentation(),
        override val accountLock: AccountLocksInfoPresentation = AccountLocksInfoPresentation(),
        override val internalDiagnostic: InternalDiagnosticTestsPresentation = InternalDiagnosticTestsPresentation(),
        override val externalDiagnostic: ExternalDiagnosticTestsPresentation = ExternalDiagnosticTestsPresentation(),
        override val manualTests: ManualTestsPresentation = ManualTestsPresentation(),
    ) : CheckInTest()
}
