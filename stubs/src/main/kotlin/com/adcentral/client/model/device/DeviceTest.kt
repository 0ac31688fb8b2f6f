// Stand-in for the outside library package com.adcentral.client.model.device (stored device tests and their ratings).
package com.adcentral.client.model.device

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/** One test stored on a check-in: an automatic Android or iOS test, or a manual form. */
@Serializable
sealed class DeviceTest {
    abstract val id: Int
    abstract val storeId: Int
    abstract val checkInId: Int
    abstract val createdOn: Instant?
    abstract val testType: DeviceTestTypes
    abstract val deviceType: DeviceTypes
    abstract val deviceDetail: DeviceModel?
    abstract val deviceId: String?
    abstract val deviceBrand: String?
    abstract val deviceModel: String?
    abstract val deviceColor: String?
    abstract val deviceIssues: String?
    abstract val deviceBatteryRange: String?
    abstract val comments: String?

    @Serializable
    data class Android(
        override val id: Int = 0,
        override val storeId: Int = 0,
        override val checkInId: Int = 0,
        override val createdOn: Instant? = null,
        override val testType: DeviceTestTypes = DeviceTestTypes.ANDROID,
        override val deviceType: DeviceTypes = DeviceTypes.SMARTPHONE,
        override val deviceDetail: DeviceModel? = null,
        override val deviceId: String? = null,
        override val deviceBrand: String? = null,
        override val deviceModel: String? = null,
        override val deviceColor: String? = null,
        override val deviceIssues: String? = null,
        override val deviceBatteryRange: String? = null,
        override val comments: String? = null,
        val deviceBasicInfo: DeviceBasicInfo = DeviceBasicInfo(),
        val deviceStatusInfo: DeviceStatusInfo = DeviceStatusInfo(),
        val deviceBatteryStatusInfo: DeviceBatteryStatusInfo = DeviceBatteryStatusInfo(),
        val deviceAccountLocksInfo: DeviceAccountLocksInfo = DeviceAccountLocksInfo(),
        val deviceInternalDiagnosticsInfo: DeviceInternalDiagnosticsInfo = DeviceInternalDiagnosticsInfo(),
        val deviceExternalDiagnosticsInfo: DeviceExternalDiagnosticsInfo = DeviceExternalDiagnosticsInfo(),
        val deviceManualDiagnosticsInfo: DeviceManualDiagnosticsInfo = DeviceManualDiagnosticsInfo(),
        val deviceCapabilitiesInfo: DeviceCapabilitiesInfo = DeviceCapabilitiesInfo(),
        val devicePartsVerificationInfo: DevicePartsVerificationInfo = DevicePartsVerificationInfo(),
        val deviceOptionsInfo: DeviceOptionsInfo = DeviceOptionsInfo(),
        val totalEmptyKeys: Int = 0,
        val rate: DeviceTestRating? = null,
    ) : DeviceTest()

    @Serializable
    data class IOS(
        override val id: Int = 0,
        override val storeId: Int = 0,
        override val checkInId: Int = 0,
        override val createdOn: Instant? = null,
        override val testType: DeviceTestTypes = DeviceTestTypes.IOS,
        override val deviceType: DeviceTypes = DeviceTypes.SMARTPHONE,
        override val deviceDetail: DeviceModel? = null,
        override val deviceId: String? = null,
        override val deviceBrand: String? = null,
        override val deviceModel: String? = null,
        override val deviceColor: String? = null,
        override val deviceIssues: String? = null,
        override val deviceBatteryRange: String? = null,
        override val comments: String? = null,
        val deviceBasicInfo: DeviceBasicInfo = DeviceBasicInfo(),
        val deviceStatusInfo: DeviceStatusInfo = DeviceStatusInfo(),
        val deviceBatteryStatusInfo: DeviceBatteryStatusInfo = DeviceBatteryStatusInfo(),
        val deviceAccountLocksInfo: DeviceAccountLocksInfo = DeviceAccountLocksInfo(),
        val deviceInternalDiagnosticsInfo: DeviceInternalDiagnosticsInfo = DeviceInternalDiagnosticsInfo(),
        val deviceExternalDiagnosticsInfo: DeviceExternalDiagnosticsInfo = DeviceExternalDiagnosticsInfo(),
        val deviceManualDiagnosticsInfo: DeviceManualDiagnosticsInfo = DeviceManualDiagnosticsInfo(),
        val deviceCapabilitiesInfo: DeviceCapabilitiesInfo = DeviceCapabilitiesInfo(),
        val devicePartsVerificationInfo: DevicePartsVerificationInfo = DevicePartsVerificationInfo(),
        val deviceOptionsInfo: DeviceOptionsInfo = DeviceOptionsInfo(),
        val totalEmptyKeys: Int = 0,
        val rate: DeviceTestRating? = null,
    ) : DeviceTest()

    /** A test typed in by hand: the device is described by the form fields only. */
    @Serializable
    data class Manual(
        override val id: Int = 0,
        override val storeId: Int = 0,
        override val checkInId: Int = 0,
        override val createdOn: Instant? = null,
        override val testType: DeviceTestTypes = DeviceTestTypes.MANUAL,
        override val deviceType: DeviceTypes = DeviceTypes.SMARTPHONE,
        override val deviceDetail: DeviceModel? = null,
        override val deviceId: String? = null,
        override val deviceBrand: String? = null,
        override val deviceModel: String? = null,
        override val deviceColor: String? = null,
        override val deviceIssues: String? = null,
        override val deviceBatteryRange: String? = null,
        override val comments: String? = null,
        val deviceDescription: String? = null,
    ) : DeviceTest()
}

/** A staff member's verdict on a stored test. */
@Serializable
data class DeviceTestRating(
    val id: Int = 0,
    val deviceTestId: Int = 0,
    val isGood: Boolean? = true,
    val comments: String? = "",
    val isSaved: Boolean = false,
)
