/*
 * Models one device test result as a sealed hierarchy with three variants: an automated Android
 * result, an automated iOS result and a form filled in by hand. All variants share an id, a
 * check-in id, a timestamp, a device type, a test type and a version. Callers can hold any result
 * through the base type and branch with a when over the three subclasses. Every constructor
 * parameter has a default, so an empty instance can be built with no arguments and then filled in
 * through copy.
 */
package com.ralrovio.checkin.presentation.device

import com.adcentral.client.model.device.DeviceTestTypes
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
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
sealed class DeviceTestPresentation {
    abstract val id: Int
    abstract val checkInId: String
    /**
     * Each subclass defaults this to Clock.System.now(), evaluated at every construction. An
     * instance built without a date is stamped with its creation moment, so two default-built
     * instances usually differ under equals.
     */
    abstract val date: Instant
    abstract val type: DeviceTypes
    /**
     * Each subclass supplies its own default (ANDROID, IOS or MANUAL), and an explicit argument
     * overrides it.
     */
    abstract val testType: DeviceTestTypes
    abstract val version: String

    /**
     * Holds seven nested presentations, each defaulting to its no-argument instance. These are the
     * same nested fields as IOS, without parts verification and device options.
     */
    data class Android(
        override val id: Int = 0,
        override val checkInId: String = "",
        override val date: Instant = Clock.System.now(),
        override val type: DeviceTypes = DeviceTypes.SMARTPHONE,
        override val testType: DeviceTestTypes = DeviceTestTypes.ANDROID,
        override val version: String = "",
        val deviceInfo: BasicInfoPresentation = BasicInfoPresentation(),
        val deviceStatus: DeviceStatusInfoPresentation = DeviceStatusInfoPresentation(),
        val batteryInfo: BatteryInfoPresentation = BatteryInfoPresentation(),
        val accountLock: AccountLocksInfoPresentation = AccountLocksInfoPresentation(),
        val internalDiagnostic: InternalDiagnosticTestsPresentation = InternalDiagnosticTestsPresentation(),
        val externalDiagnostic: ExternalDiagnosticTestsPresentation = ExternalDiagnosticTestsPresentation(),
        val manualTests: ManualTestsPresentation = ManualTestsPresentation(),
    ) : DeviceTestPresentation()

    /**
     * Adds parts verification and device options to the Android fields. The date is written and
     * read as an ISO-8601 string through InstantIso8601Serializer.
     */
    @Serializable
    data class IOS(
       override val id: Int = 0,
       override val checkInId: String = "",
       @Serializable(InstantIso8601Serializer::class)
       override val date: Instant = Clock.System.now(),
       override val type: DeviceTypes = DeviceTypes.SMARTPHONE,
       override val testType: DeviceTestTypes = DeviceTestTypes.IOS,
       override val version: String = "",
        val deviceInfo: BasicInfoPresentation = BasicInfoPresentation(),
        val deviceStatus: DeviceStatusInfoPresentation = DeviceStatusInfoPresentation(),
        val batteryInfo: BatteryInfoPresentation = BatteryInfoPresentation(),
        val accountLock: AccountLocksInfoPresentation = AccountLocksInfoPresentation(),
        val internalDiagnostic: InternalDiagnosticTestsPresentation = InternalDiagnosticTestsPresentation(),
        val externalDiagnostic: ExternalDiagnosticTestsPresentation = ExternalDiagnosticTestsPresentation(),
        val manualTests: ManualTestsPresentation = ManualTestsPresentation(),
        val partsVerification: PartsVerificationInfoPresentation = PartsVerificationInfoPresentation(),
        val deviceOptions: DeviceOptionsInfo = DeviceOptionsInfo()
    ) : DeviceTestPresentation()

    /**
     * Holds answers entered by hand as flat fields rather than nested diagnostics. Most answers
     * are Strings defaulting to empty, and devicePasswordType is an Int defaulting to 0.
     * canDeviceTurnedOn and otherDeviceType are nullable and default to null, so for them an
     * unanswered value is distinct from an empty one.
     */
    data class Manual(
        override val id: Int = 0,
        override val checkInId: String = "",
        override val date: Instant = Clock.System.now(),
        override val type: DeviceTypes = DeviceTypes.SMARTPHONE,
        override val testType: DeviceTestTypes = DeviceTestTypes.MANUAL,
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
    ) : DeviceTestPresentation()

}
