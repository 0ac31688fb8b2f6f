// Stand-in for the outside library com.ralrovio.iosdevicetester (a phone-testing library; the real phone is not here): test results as stored and sent.
package com.ralrovio.iosdevicetester

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** A test's status as the backend lists it: id, name and ARGB colour. */
@Serializable
data class DeviceTestStatus(
    val id: Int = 0,
    val name: String = "",
    val color: Int = 0,
)

/**
 * One test result. Callers built against different versions use different names for the same
 * section; those spellings are write-only transient parameters folded into the stored section.
 */
@Serializable
sealed class TestResponse {

    @Serializable
    data class RunTestResponse(
        var udid: String = "",
        val osVersion: String? = null,
        var basicInfo: DeviceBasicInfo.IOS = DeviceBasicInfo.IOS(),
        val deviceStatusInfo: DeviceStatusInfo.IOS = DeviceStatusInfo.IOS(),
        var capabilitiesInfo: DeviceCapabilitiesInfo.IOS = DeviceCapabilitiesInfo.IOS(),
        var accountLocksInfo: DeviceAccountLocksInfo.IOS = DeviceAccountLocksInfo.IOS(),
        var batteryStatusInfo: DeviceBatteryStatusInfo.IOS = DeviceBatteryStatusInfo.IOS(),
        var partsVerificationInfo: DevicePartsVerificationInfo = DevicePartsVerificationInfo(),
        val deviceOptionsInfo: DeviceOptionsInfo = DeviceOptionsInfo(),
        var internalDiagnosticTestInfo: DeviceInternalDiagnosticsInfo.IOS = DeviceInternalDiagnosticsInfo.IOS(),
        var externalDiagnosticTestInfo: DeviceExternalDiagnosticsInfo.IOS = DeviceExternalDiagnosticsInfo.IOS(),
        var deviceManualTestsInfo: DeviceManualDiagnosticsInfo.IOS = DeviceManualDiagnosticsInfo.IOS(),
        val totalEmptyKeys: Int = 0,
        val totalFailedKeys: Int = 0,
        var deviceHardwareCompute: Int? = null,
        var testStatus: DeviceTestStatus? = null,
        val testType: DeviceTestType? = null,
        @Transient private var uuid: String? = null,
        @Transient private var deviceBasicInfo: DeviceBasicInfo.IOS? = null,
        @Transient private var deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS? = null,
        @Transient private var deviceAccountLockInfo: DeviceAccountLocksInfo.IOS? = null,
        @Transient private var deviceBatteryStatusInfo: DeviceBatteryStatusInfo.IOS? = null,
        @Transient private var devicePartsVerificationInfo: DevicePartsVerificationInfo? = null,
        @Transient private var deviceInternalDiagnosticsInfo: DeviceInternalDiagnosticsInfo.IOS? = null,
        @Transient private var deviceInternalDiagnosticInfo: DeviceInternalDiagnosticsInfo.IOS? = null,
        @Transient private var internalDiagnosticTestsInfo: DeviceInternalDiagnosticsInfo.IOS? = null,
        @Transient private var externalDiagnosticsInfo: DeviceExternalDiagnosticsInfo.IOS? = null,
        @Transient private var deviceExternalDiagnosticsInfo: DeviceExternalDiagnosticsInfo.IOS? = null,
        @Transient private var manualDiagnostics: DeviceManualDiagnosticsInfo.IOS? = null,
        @Transient private var manualDiagnosticsInfo: DeviceManualDiagnosticsInfo.IOS? = null,
        @Transient private var deviceManualDiagnosticsInfo: DeviceManualDiagnosticsInfo.IOS? = null,
        @Transient private var deviceStatus: DeviceTestStatus? = null,
    ) : TestResponse() {
        init {
            uuid?.let { udid = it }
            deviceBasicInfo?.let { basicInfo = it }
            deviceCapabilitiesInfo?.let { capabilitiesInfo = it }
            deviceAccountLockInfo?.let { accountLocksInfo = it }
            deviceBatteryStatusInfo?.let { batteryStatusInfo = it }
            devicePartsVerificationInfo?.let { partsVerificationInfo = it }
            (deviceInternalDiagnosticsInfo ?: deviceInternalDiagnosticInfo ?: internalDiagnosticTestsInfo)
                ?.let { internalDiagnosticTestInfo = it }
            (externalDiagnosticsInfo ?: deviceExternalDiagnosticsInfo)?.let { externalDiagnosticTestInfo = it }
            (manualDiagnostics ?: manualDiagnosticsInfo ?: deviceManualDiagnosticsInfo)?.let { deviceManualTestsInfo = it }
            deviceStatus?.let { testStatus = it }
            if (deviceHardwareCompute == null) deviceHardwareCompute = totalFailedKeys
            uuid = null; deviceBasicInfo = null; deviceCapabilitiesInfo = null; deviceAccountLockInfo = null
            deviceBatteryStatusInfo = null; devicePartsVerificationInfo = null; deviceInternalDiagnosticsInfo = null
            deviceInternalDiagnosticInfo = null; internalDiagnosticTestsInfo = null; externalDiagnosticsInfo = null
            deviceExternalDiagnosticsInfo = null; manualDiagnostics = null; manualDiagnosticsInfo = null
            deviceManualDiagnosticsInfo = null; deviceStatus = null
        }
    }

    @Serializable
    data class RunTestAndroidResponse(
        var udid: String = "",
        var osVersion: String? = null,
        var basicInfo: DeviceBasicInfo.Android = DeviceBasicInfo.Android(),
        val deviceStatusInfo: DeviceStatusInfo.Android = DeviceStatusInfo.Android(),
        var capabilitiesInfo: DeviceCapabilitiesInfo.Android = DeviceCapabilitiesInfo.Android(),
        var accountLocksInfo: DeviceAccountLocksInfo.Android = DeviceAccountLocksInfo.Android(),
        var batteryStatusInfo: DeviceBatteryStatusInfo.Android = DeviceBatteryStatusInfo.Android(),
        var internalDiagnosticTestInfo: DeviceInternalDiagnosticsInfo.Android = DeviceInternalDiagnosticsInfo.Android(),
        var externalDiagnosticTestInfo: DeviceExternalDiagnosticsInfo.Android = DeviceExternalDiagnosticsInfo.Android(),
        var deviceManualTestsInfo: DeviceManualDiagnosticsInfo.Android = DeviceManualDiagnosticsInfo.Android(),
        val totalEmptyKeys: Int = 0,
        var totalFailedKeys: Int = 0,
        var deviceHardwareCompute: Int? = null,
        val testStatus: DeviceTestStatus? = null,
        val testType: DeviceTestType? = null,
        @Transient private var uuid: String? = null,
        @Transient private var deviceId: String? = null,
        @Transient private var operatingSystem: String? = null,
        @Transient private var deviceBasicInfo: DeviceBasicInfo.Android? = null,
        @Transient private var deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android? = null,
        @Transient private var deviceAccountLocksInfo: DeviceAccountLocksInfo.Android? = null,
        @Transient private var deviceAccountLockInfo: DeviceAccountLocksInfo.Android? = null,
        @Transient private var deviceBatteryStatusInfo: DeviceBatteryStatusInfo.Android? = null,
        @Transient private var deviceInternalDiagnosticInfo: DeviceInternalDiagnosticsInfo.Android? = null,
        @Transient private var deviceExternalDiagnosticInfo: DeviceExternalDiagnosticsInfo.Android? = null,
        @Transient private var deviceExternalDiagnosticsInfo: DeviceExternalDiagnosticsInfo.Android? = null,
        @Transient private var deviceExternalDiagnosticReport: DeviceManualDiagnosticsInfo.Android? = null,
        @Transient private var deviceManualDiagnosticsInfo: DeviceManualDiagnosticsInfo.Android? = null,
        @Transient private var totalDamagedTests: Int? = null,
    ) : TestResponse() {
        init {
            (uuid ?: deviceId)?.let { udid = it }
            operatingSystem?.let { osVersion = it }
            deviceBasicInfo?.let { basicInfo = it }
            deviceCapabilitiesInfo?.let { capabilitiesInfo = it }
            (deviceAccountLocksInfo ?: deviceAccountLockInfo)?.let { accountLocksInfo = it }
            deviceBatteryStatusInfo?.let { batteryStatusInfo = it }
            deviceInternalDiagnosticInfo?.let { internalDiagnosticTestInfo = it }
            (deviceExternalDiagnosticInfo ?: deviceExternalDiagnosticsInfo)?.let { externalDiagnosticTestInfo = it }
            (deviceExternalDiagnosticReport ?: deviceManualDiagnosticsInfo)?.let { deviceManualTestsInfo = it }
            totalDamagedTests?.let { totalFailedKeys = it }
            if (deviceHardwareCompute == null) deviceHardwareCompute = totalFailedKeys
            uuid = null; deviceId = null; operatingSystem = null; deviceBasicInfo = null; deviceCapabilitiesInfo = null
            deviceAccountLocksInfo = null; deviceAccountLockInfo = null; deviceBatteryStatusInfo = null
            deviceInternalDiagnosticInfo = null; deviceExternalDiagnosticInfo = null; deviceExternalDiagnosticsInfo = null
            deviceExternalDiagnosticReport = null; deviceManualDiagnosticsInfo = null; totalDamagedTests = null
        }
    }

    /** Answers of the hand-filled test form. */
    @Serializable
    data class ManualTestResponse(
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
        val deviceImei: String? = null,
        val deviceType: String? = null,
        val deviceImeiOrSerialNumber: String? = null,
        val additionalAccessories: String? = null,
        val backGlassCracked: String? = null,
        val moreDetailsIssue: String? = null,
    ) : TestResponse()
}

/** Answers of the form filled in when a phone is checked in. */
@Serializable
sealed class InitialFormResponse {
    @Serializable
    data class FormResponse(
        val doesDevicePowerOn: String = "",
        val devicePassword: String = "",
        val devicePasswordType: Int = 0,
        val deviceColor: String = "",
        val location: String = "",
        val deviceMainProblem: String = "",
        val wasDeviceInContactWithLiquids: String = "",
        val wasDevicePreviouslyRepaired: String = "",
        val backGlassCracked: String = "",
        val deviceAccessories: String = "",
        val additionalAccessories: String = "",
    ) : InitialFormResponse()
}

/** Everything read from one connected phone. */
@Serializable
sealed class DeviceTestData {
    @Serializable
    data class IOS(
        var udid: String = "",
        val deviceId: String = udid,
        val basicInfo: DeviceBasicInfo.IOS = DeviceBasicInfo.IOS(),
        val batteryStatusInfo: DeviceBatteryStatusInfo.IOS = DeviceBatteryStatusInfo.IOS(),
        val deviceStatusInfo: DeviceStatusInfo.IOS = DeviceStatusInfo.IOS(),
        val accountLocksInfo: DeviceAccountLocksInfo.IOS = DeviceAccountLocksInfo.IOS(),
        val internalDiagnosticTestsInfo: DeviceInternalDiagnosticsInfo.IOS = DeviceInternalDiagnosticsInfo.IOS(),
        val capabilitiesInfo: DeviceCapabilitiesInfo.IOS = DeviceCapabilitiesInfo.IOS(),
        val partsVerificationInfo: DevicePartsVerificationInfo = DevicePartsVerificationInfo(),
        val deviceOptionsInfo: DeviceOptionsInfo = DeviceOptionsInfo(),
        val totalEmptyKeys: Int = 0,
    ) : DeviceTestData() {
        // A reading made with the phone's id only (deviceId) has that id as its udid too.
        init { if (udid.isEmpty()) udid = deviceId }
        val uuid: String get() = udid
        val deviceBasicInfo: DeviceBasicInfo.IOS get() = basicInfo
        val deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS get() = capabilitiesInfo
    }

    @Serializable
    data class Android(
        val deviceId: String = "",
        val basicInfo: DeviceBasicInfo.Android = DeviceBasicInfo.Android(),
        val batteryStatusInfo: DeviceBatteryStatusInfo.Android = DeviceBatteryStatusInfo.Android(),
        val deviceStatusInfo: DeviceStatusInfo.Android = DeviceStatusInfo.Android(),
        val accountLocksInfo: DeviceAccountLocksInfo.Android = DeviceAccountLocksInfo.Android(),
        val internalDiagnosticTestsInfo: DeviceInternalDiagnosticsInfo.Android = DeviceInternalDiagnosticsInfo.Android(),
        val capabilitiesInfo: DeviceCapabilitiesInfo.Android = DeviceCapabilitiesInfo.Android(),
        val totalEmptyKeys: Int = 0,
    ) : DeviceTestData() {
        val uuid: String get() = deviceId
        val deviceBasicInfo: DeviceBasicInfo.Android get() = basicInfo
        val deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android get() = capabilitiesInfo
    }
}

/**
 * What a running test reports: [Part] while sections arrive, [Success] with the full reading,
 * [Error] when the phone could not be read. The last one has [isMainThreadFinished] set.
 */
@Serializable
sealed class RunTestResponseSkeleton {
    abstract val isMainThreadFinished: Boolean
    abstract val basicInfo: DeviceBasicInfo.IOS?
    abstract val deviceStatusInfo: DeviceStatusInfo.IOS?
    abstract val batteryStatusInfo: DeviceBatteryStatusInfo.IOS?
    abstract val accountLocksInfo: DeviceAccountLocksInfo.IOS?
    abstract val partsVerificationInfo: DevicePartsVerificationInfo?
    abstract val internalDiagnosticTestInfo: DeviceInternalDiagnosticsInfo.IOS?
    abstract val deviceOptionsInfo: DeviceOptionsInfo?
    abstract val capabilitiesInfo: DeviceCapabilitiesInfo.IOS?

    @Serializable
    data class Success(
        val udid: String = "",
        override val basicInfo: DeviceBasicInfo.IOS = DeviceBasicInfo.IOS(),
        override val deviceStatusInfo: DeviceStatusInfo.IOS = DeviceStatusInfo.IOS(),
        override val batteryStatusInfo: DeviceBatteryStatusInfo.IOS = DeviceBatteryStatusInfo.IOS(),
        override val accountLocksInfo: DeviceAccountLocksInfo.IOS = DeviceAccountLocksInfo.IOS(),
        override val partsVerificationInfo: DevicePartsVerificationInfo = DevicePartsVerificationInfo(),
        override val internalDiagnosticTestInfo: DeviceInternalDiagnosticsInfo.IOS = DeviceInternalDiagnosticsInfo.IOS(),
        override val deviceOptionsInfo: DeviceOptionsInfo = DeviceOptionsInfo(),
        override val capabilitiesInfo: DeviceCapabilitiesInfo.IOS = DeviceCapabilitiesInfo.IOS(),
        override val isMainThreadFinished: Boolean = true,
    ) : RunTestResponseSkeleton()

    @Serializable
    data class Part(
        val udid: String = "",
        override val basicInfo: DeviceBasicInfo.IOS? = null,
        override val deviceStatusInfo: DeviceStatusInfo.IOS? = null,
        override val batteryStatusInfo: DeviceBatteryStatusInfo.IOS? = null,
        override val accountLocksInfo: DeviceAccountLocksInfo.IOS? = null,
        override val partsVerificationInfo: DevicePartsVerificationInfo? = null,
        override val internalDiagnosticTestInfo: DeviceInternalDiagnosticsInfo.IOS? = null,
        override val deviceOptionsInfo: DeviceOptionsInfo? = null,
        override val capabilitiesInfo: DeviceCapabilitiesInfo.IOS? = null,
        override val isMainThreadFinished: Boolean = false,
    ) : RunTestResponseSkeleton()

    @Serializable
    data class Error(
        val message: String = "",
        override val isMainThreadFinished: Boolean = true,
    ) : RunTestResponseSkeleton() {
        override val basicInfo: DeviceBasicInfo.IOS? get() = null
        override val deviceStatusInfo: DeviceStatusInfo.IOS? get() = null
        override val batteryStatusInfo: DeviceBatteryStatusInfo.IOS? get() = null
        override val accountLocksInfo: DeviceAccountLocksInfo.IOS? get() = null
        override val partsVerificationInfo: DevicePartsVerificationInfo? get() = null
        override val internalDiagnosticTestInfo: DeviceInternalDiagnosticsInfo.IOS? get() = null
        override val deviceOptionsInfo: DeviceOptionsInfo? get() = null
        override val capabilitiesInfo: DeviceCapabilitiesInfo.IOS? get() = null
    }
}
