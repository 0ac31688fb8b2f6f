/*
 * Holds a manual device check-in; every field is a nullable String defaulting to null, so an
 * instance can start empty and be filled through copy().
 */
package com.ralrovio.checkin.presentation.device

/**
 * Question fields such as canWeResetDevice are Strings rather than Booleans, so their answers are
 * kept as text.
 */
data class ManualCheckInPresentation(
    val deviceModel: String? = null,
    val deviceImei: String? = null,
    val deviceManufacturer: String? = null,
    val devicePhoneCarrier: String? = null,
    val devicePassword: String? = null,
    val deviceColor: String? = null,
    val wasDevicePreviouslyRepaired: String? = null,
    val deviceBatteryRange: String? = null,
    val canWeResetDevice: String? = null,
    val deviceMainProblem: String? = null,
    val areThereAccessoriesLeft: String? = null,
    val canDeviceTurnedOn: String? = null,
    val wasDeviceInContactWithLiquids: String? = null,
    val deviceIssues: String? = null,
    val comments: String? = null,
    val deviceSerialNumber: String? = null
)
