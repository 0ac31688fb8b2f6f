/*
 * Turns device test data into per-section PartsStatus results and builds the section-to-result map
 * for iOS and Android buy-back reports. It also holds the rules for trade-in status modes, their
 * localized labels, the grading subsets, and the tablet manual-test questions and answer options
 * for the EcoStore and Mainstream flows. Each section mapper takes a nullable Boolean or Int
 * status from a repository or diagnostics object and maps it to a PartsStatus, usually sending
 * null to a fallback. getTestStatus and getAndroidTestStatus call these mappers and then turn each
 * section/result pair into strings. No function keeps state, so none needs calls in a set order.
 */
package com.ralrovio.checkin.model.tradeins

import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinStatusModes
import com.adcentral.client.model.tradein.TradeinTabletManualTestTypes
import com.adcentral.client.model.tradeins.BuyBack
import com.adcentral.client.model.tradeins.TradeinTabletManualTestResponse
import com.adcentral.client.model.tradeins.getColor
import com.adcentral.client.model.tradeins.getOrder
import com.adcentral.client.model.tradeins.isStatusless
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.iosdevicetester.AndroidBatteryHealth
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.IosDeviceCosmeticTestsInfo

/**
 * A three-way mapping: true gives HEALTHY, false gives ISSUES_FOUND, and a null status gives
 * NOT_APPLY.
 */
fun BuyBack.getBatteryResult(testResult: DeviceTestDataRepository) =
    when (testResult.deviceBatteryStatusInfo.status) {
        true -> PartsStatus.HEALTHY
        false -> PartsStatus.ISSUES_FOUND
        else -> PartsStatus.NOT_APPLY
    }

/**
 * Android has no battery flag, so one is built here: health?.let compares health with GOOD, so any
 * other health value becomes false and a missing health becomes null. For example, a null health
 * gives NOT_APPLY and a non-GOOD health gives ISSUES_FOUND. The mapping matches
 * getAndroidBatteryResult but needs no BuyBack receiver.
 */
fun getBatteryResultAndroid(testResult: AndroidDeviceTestDataRepository) =
    when (testResult.deviceBatteryStatusInfo.health?.let { it == AndroidBatteryHealth.GOOD }) {
        true -> PartsStatus.HEALTHY
        false -> PartsStatus.ISSUES_FOUND
        else -> PartsStatus.NOT_APPLY
    }

fun BuyBack.getAndroidBatteryResult(testResult: AndroidDeviceTestDataRepository) =
    when (testResult.deviceBatteryStatusInfo.health?.let { it == AndroidBatteryHealth.GOOD }) {
        true -> PartsStatus.HEALTHY
        false -> PartsStatus.ISSUES_FOUND
        else -> PartsStatus.NOT_APPLY
    }

/**
 * The flag maps the other way round from the battery: true gives REMOVE_LOCKS, false gives
 * APPROVED, and null gives NOT_APPLY.
 */
fun BuyBack.getAccountLocksResult(testResult: DeviceTestDataRepository) =
    when (testResult.deviceAccountLockInfo.status) {
        true -> PartsStatus.REMOVE_LOCKS
        false -> PartsStatus.APPROVED
        else -> PartsStatus.NOT_APPLY

    }

/**
 * This when expression has no else branch, so it compiles only if status is a non-null Boolean.
 * This mapper therefore never returns NOT_APPLY, unlike the iOS version.
 */
fun BuyBack.getAndroidAccountLocksResult(testResult: AndroidDeviceTestDataRepository) =
    when (testResult.deviceAccountLocksInfo.status) {
        true -> PartsStatus.REMOVE_LOCKS
        false -> PartsStatus.APPROVED
    }

/**
 * getStatus returns an integer code computed against the device capabilities. Only codes 1 and 3
 * are mapped, so any other code, for example 2, becomes NOT_APPLY.
 */
fun BuyBack.getPartsVerificationResult(testResult: DeviceTestDataRepository) =
    when (testResult.devicePartsVerificationInfo.getStatus(testResult.deviceCapabilitiesInfo)) {
        1 -> PartsStatus.PREVIOUSLY_REPAIRED
        3 -> PartsStatus.ALL_GOOD
        else -> PartsStatus.NOT_APPLY
    }

/**
 * The status depends on the capabilities info from the same repository. true gives ALL_GOOD, false
 * gives ISSUES_FOUND, and null gives NOT_APPLY.
 */
fun BuyBack.getInternalDiagnosticResult(testResult: DeviceTestDataRepository) =
    when (testResult.deviceInternalDiagnosticInfo.getStatus(testResult.deviceCapabilitiesInfo)) {
        true -> PartsStatus.ALL_GOOD
        false -> PartsStatus.ISSUES_FOUND
        else -> PartsStatus.NOT_APPLY
    }

/**
 * Same mapping as the iOS internal check, but it reads the Android repository's diagnostic and
 * capabilities info.
 */
fun BuyBack.getAndroidInternalDiagnosticResult(testResult: AndroidDeviceTestDataRepository) =
    when (testResult.deviceInternalDiagnosticInfo.getStatus(testResult.deviceCapabilitiesInfo)) {
        true -> PartsStatus.ALL_GOOD
        false -> PartsStatus.ISSUES_FOUND
        else -> PartsStatus.NOT_APPLY
    }

fun BuyBack.getExternalDiagnosticResult(
    externalDiagnosticTests: DeviceExternalDiagnosticsInfo.IOS?,
    useGpsForIos: Boolean
) =
    when (externalDiagnosticTests?.getStatus(useGpsForIos)) {
        true -> PartsStatus.ALL_GOOD
        false -> PartsStatus.ISSUES_FOUND
        else -> PartsStatus.NOT_APPLY
    }

fun BuyBack.getAndroidExternalDiagnosticResult(
    externalDiagnosticTests: DeviceExternalDiagnosticsInfo.Android?,
) =
    when (externalDiagnosticTests?.status) {
        true -> PartsStatus.ALL_GOOD
        false -> PartsStatus.ISSUES_FOUND
        else -> PartsStatus.NOT_APPLY
    }

fun BuyBack.getCosmeticResult(
    cosmeticTest: IosDeviceCosmeticTestsInfo?,
) =
    when (cosmeticTest?.status) {
        true -> PartsStatus.COMPLETED
        false -> PartsStatus.COMPLETED
        else -> PartsStatus.NOT_PROVIDED
    }

fun BuyBack.getManualTestResult(
    manualTest: DeviceManualDiagnosticsInfo.IOS?,
    testResult: DeviceTestDataRepository
) =
    when (manualTest?.getStatus(testResult.deviceCapabilitiesInfo)) {
        true -> PartsStatus.COMPLETED
        false -> PartsStatus.ISSUES_FOUND
        else -> PartsStatus.NOT_PROVIDED
    }

//Final Status
fun BuyBack.getTestStatus(
    testResult: DeviceTestDataRepository,
    externalDiagnosticTests: DeviceExternalDiagnosticsInfo.IOS?,
    cosmeticTest: IosDeviceCosmeticTestsInfo?,
    useGpsForIos: Boolean,
    withTranslations: Boolean = true
): Map<String, String> {
    // All five results are worked out first, then changed to strings in one place, so keys and
    // values always use the same form.
    val batterySection = PartsSections.BATTERY_INFO
    val batteryResult = getBatteryResult(testResult)

    val partsSection = PartsSections.PARTS_VERIFICATION
    val partsResult = getPartsVerificationResult(testResult)

    val internalSection = PartsSections.INTERNAL_DIAGNOSTICS
    val internalResult = getInternalDiagnosticResult(testResult)

    val externalSection = PartsSections.EXTERNAL_DIAGNOSTICS
    val externalResult = getExternalDiagnosticResult(externalDiagnosticTests, useGpsForIos)

    val cosmeticSection = PartsSections.COSMETIC_EVALUATION
    val cosmeticResult = getCosmeticResult(cosmeticTest)

    // mapOf keeps insertion order, so the entries come out as battery, parts, internal, external,
    // cosmetic. With withTranslations true, both key and value use text; with false, both use
    // name, so the strings do not depend on the locale.
    return mapOf(
        (if (withTranslations) batterySection.text else batterySection.name)
                to (if (withTranslations) batteryResult.text else batteryResult.name),
        (if (withTranslations) partsSection.text else partsSection.name)
                to (if (withTranslations) partsResult.text else partsResult.name),
        (if (withTranslations) internalSection.text else internalSection.name)
                to (if (withTranslations) internalResult.text else internalResult.name),
        (if (withTranslations) externalSection.text else externalSection.name)
                to (if (withTranslations) externalResult.text else externalResult.name),
        (if (withTranslations) cosmeticSection.text else cosmeticSection.name)
                to (if (withTranslations) cosmeticResult.text else cosmeticResult.name)
    )
}

//Final Status
fun BuyBack.getAndroidTestStatus(
    testResult: AndroidDeviceTestDataRepository,
    externalDiagnosticTests: DeviceExternalDiagnosticsInfo.Android?,
    cosmeticTest: IosDeviceCosmeticTestsInfo?,
    withTranslations: Boolean = true
): Map<String, String> {
    // The Android map has four entries and no parts-verification section. Its cosmetic entry uses
    // the same getCosmeticResult and cosmetic info type as iOS.
    val batterySection = PartsSections.BATTERY_INFO
    val batteryResult = getAndroidBatteryResult(testResult)

    val internalSection = PartsSections.INTERNAL_DIAGNOSTICS
    val internalResult = getAndroidInternalDiagnosticResult(testResult)

    val externalSection = PartsSections.EXTERNAL_DIAGNOSTICS
    val externalResult = getAndroidExternalDiagnosticResult(externalDiagnosticTests)

    val cosmeticSection = PartsSections.COSMETIC_EVALUATION
    val cosmeticResult = getCosmeticResult(cosmeticTest)

    return mapOf(
        (if (withTranslations) batterySection.text else batterySection.name)
                to (if (withTranslations) batteryResult.text else batteryResult.name),
        (if (withTranslations) internalSection.text else internalSection.name)
                to (if (withTranslations) internalResult.text else internalResult.name),
        (if (withTranslations) externalSection.text else externalSection.name)
                to (if (withTranslations) externalResult.text else externalResult.name),
        (if (withTranslations) cosmeticSection.text else cosmeticSection.name)
                to (if (withTranslations) cosmeticResult.text else cosmeticResult.name)
    )
}

// Tradein status extensions functions
fun TradeinStatusModes.isLocked() =
    isStatusless() || this == TradeinStatusModes.CANCELLED || this == TradeinStatusModes.COMPLETED

/**
 * This is true for every mode except statusless ones, COMPLETED, PROCESSING and LABEL_SENT. So
 * CANCELLED passes here even though isLocked also returns true for it.
 */
fun TradeinStatusModes.canChangeTo() =
    !isStatusless() && this != TradeinStatusModes.COMPLETED && this != TradeinStatusModes.PROCESSING && this != TradeinStatusModes.LABEL_SENT

/**
 * Applies the same exclusions as canChangeTo and also rejects SOLD_ELSEWHERE.
 */
fun TradeinStatusModes.ecoStoreAllowed() =
    !isStatusless()
            && this != TradeinStatusModes.COMPLETED
            && this != TradeinStatusModes.PROCESSING
            && this != TradeinStatusModes.LABEL_SENT
            && this != TradeinStatusModes.SOLD_ELSEWHERE


/**
 * Manager access is looser: only statusless modes and SOLD_ELSEWHERE are rejected, so COMPLETED
 * and PROCESSING pass.
 */
fun TradeinStatusModes.managerAllowed() =
    !isStatusless() && this != TradeinStatusModes.SOLD_ELSEWHERE

/**
 * Builds a check-in status from the mode's order, a fixed 0, the localized label and the colour
 * converted with toInt.
 */
fun TradeinStatusModes.toCheckinStatus() = CheckInStatus(
    getOrder(), 0, this.translate(), getColor().toInt()
)

/**
 * This when expression has no else branch, so it must cover every mode. Adding a new
 * TradeinStatusModes constant will not compile until it gets a label here.
 */
fun TradeinStatusModes.translate() =
    when (this) {
        TradeinStatusModes.PURCHASED -> MR.strings.purchased.localized()
        TradeinStatusModes.SHIPPED -> MR.strings.shipped.localized()
        TradeinStatusModes.SOLD_ELSEWHERE -> MR.strings.sold_elsewhere.localized()
        TradeinStatusModes.COMPLETED -> MR.strings.completed.localized()
        // CANCELLED is the only label taken from the AR string bundle; all others come from MR.
        TradeinStatusModes.CANCELLED -> AR.strings.canceled.localized()
        // STARTED and APPROVED share the in_progress label, so the translated text cannot tell
        // them apart.
        TradeinStatusModes.STARTED -> MR.strings.in_progress.localized()
        TradeinStatusModes.APPROVED -> MR.strings.in_progress.localized()
        TradeinStatusModes.PROCESSING -> MR.strings.processing.localized()
        TradeinStatusModes.LABEL_SENT -> MR.strings.label_sent.localized()
    }

//Grading Types
fun getEcoStoreGrading() = TradeinGradingTypes.entries.filter {
    // Keeps exactly seven grades, the plus/minus grades A to C and NOT_WORKING, in the order of
    // entries.
    it == TradeinGradingTypes.A_MINUS || it == TradeinGradingTypes.A_PLUS
            || it == TradeinGradingTypes.B_MINUS || it == TradeinGradingTypes.B_PLUS
            || it == TradeinGradingTypes.C_MINUS || it == TradeinGradingTypes.C_PLUS
            || it == TradeinGradingTypes.NOT_WORKING
}

/**
 * Removes the seven EcoStore grades and F, so CMR gets the remaining base grades in declaration
 * order.
 */
fun getCmrGrading() =
    TradeinGradingTypes.entries
        .filter { it != TradeinGradingTypes.F && it != TradeinGradingTypes.A_MINUS && it != TradeinGradingTypes.A_PLUS && it != TradeinGradingTypes.B_MINUS && it != TradeinGradingTypes.B_PLUS && it != TradeinGradingTypes.C_MINUS && it != TradeinGradingTypes.C_PLUS && it != TradeinGradingTypes.NOT_WORKING }

/**
 * Removes only the seven EcoStore grades, so the result is the CMR list with F kept in its
 * declared place.
 */
fun getStandardGrading() =
    TradeinGradingTypes.entries
        .filter { it != TradeinGradingTypes.A_MINUS && it != TradeinGradingTypes.A_PLUS && it != TradeinGradingTypes.B_MINUS && it != TradeinGradingTypes.B_PLUS && it != TradeinGradingTypes.C_MINUS && it != TradeinGradingTypes.C_PLUS && it != TradeinGradingTypes.NOT_WORKING }

//Manual Test
fun TradeinTabletManualTestTypes.getEcoStoreDescription() =
    when (this) {
        // This when expression has no else branch, so it covers all seven manual test types,
        // including PACKAGING and CABLES.
        TradeinTabletManualTestTypes.POWER_ON -> AR.strings.does_the_operating_system_start_correctly.localized()
        TradeinTabletManualTestTypes.BUTTONS -> AR.strings.do_all_physical_buttons_power_volume_home_work_correctly.localized()
        TradeinTabletManualTestTypes.PACKAGING -> AR.strings.does_the_device_have_packaging_even_if_not_original.localized()
        TradeinTabletManualTestTypes.CABLES -> AR.strings.is_the_power_charging_cable_present.localized()
        TradeinTabletManualTestTypes.CONNECTION -> AR.strings.does_the_device_connect_to_wifi.localized()
        TradeinTabletManualTestTypes.CAMERA -> AR.strings.do_the_cameras_front_and_rear_work_correctly.localized()
        TradeinTabletManualTestTypes.TOUCH_SCREEN -> AR.strings.does_the_touch_screen_respond_correctly_in_all_areas.localized()
    }

fun TradeinTabletManualTestTypes.getMainstreamDescription() =
    when (this) {
        // Mainstream asks only five questions; PACKAGING and CABLES fall through to the else
        // branch.
        TradeinTabletManualTestTypes.POWER_ON -> AR.strings.does_the_unit_boot_to_the_home_screen.localized()
        TradeinTabletManualTestTypes.BUTTONS -> AR.strings.do_all_physical_buttons_power_volume_home_work_correctly.localized()
        TradeinTabletManualTestTypes.CONNECTION -> AR.strings.does_the_device_connect_to_wifi.localized()
        TradeinTabletManualTestTypes.CAMERA -> AR.strings.do_the_cameras_front_and_rear_work_correctly.localized()
        TradeinTabletManualTestTypes.TOUCH_SCREEN -> AR.strings.does_the_touch_screen_respond_correctly_in_all_areas.localized()
        else -> ""
    }

fun TradeinTabletManualTestTypes.getEcoStoreResponses() =
    when (this) {
        // Each option pairs an integer with its localized answer text. In every list the first,
        // affirmative option is 0 and the values never go down; POWER_ON has 0 then 100.
        TradeinTabletManualTestTypes.POWER_ON -> listOf(
            TradeinTabletManualTestResponse(0, AR.strings.yes_the_tablet_turns_on_and_applications_load.localized()),
            TradeinTabletManualTestResponse(100, AR.strings.no_the_tablet_does_not_turn_on.localized())
        )
        TradeinTabletManualTestTypes.BUTTONS -> listOf(
            TradeinTabletManualTestResponse(0, AR.strings.yes_all_buttons_work_correctly.localized()),
            TradeinTabletManualTestResponse(80, AR.strings.no_some_buttons_do_not_work.localized())
        )
        // PACKAGING has four options, 0, 0, 10 and 30, so original packaging in either condition
        // gets the same value.
        TradeinTabletManualTestTypes.PACKAGING -> listOf(
            TradeinTabletManualTestResponse(0, AR.strings.yes_original_packaging_in_excellent_condition.localized()),
            TradeinTabletManualTestResponse(0, AR.strings.yes_original_packaging_in_poor_condition.localized()),
            TradeinTabletManualTestResponse(10, AR.strings.yes_other_non_original_packaging_present.localized()),
            TradeinTabletManualTestResponse(30, AR.strings.no_no_packaging_delivered.localized())
        )
        TradeinTabletManualTestTypes.CABLES -> listOf(
            TradeinTabletManualTestResponse(0, AR.strings.yes_the_original_cable_is_present.localized()),
            TradeinTabletManualTestResponse(10, AR.strings.yes_a_non_original_cable_is_present.localized()),
            TradeinTabletManualTestResponse(30, AR.strings.no_the_power_charging_cable_is_not_present.localized())
        )
        TradeinTabletManualTestTypes.CONNECTION -> listOf(
            TradeinTabletManualTestResponse(0, AR.strings.yes_the_device_connects_to_the_WiFi_network_and_Internet_can_be_accessed.localized()),
            TradeinTabletManualTestResponse(80, AR.strings.no_it_is_not_possible_to_connect_to_the_wifi_network.localized())
        )
        // CAMERA splits the negative case into two options, 50 for unclear photos and 80 for no
        // photos at all.
        TradeinTabletManualTestTypes.CAMERA -> listOf(
            TradeinTabletManualTestResponse(0, AR.strings.yes_the_photos_taken_are_clear_and_sharp.localized()),
            TradeinTabletManualTestResponse(50, AR.strings.no_the_photos_taken_are_not_clear_or_sharp.localized()),
            TradeinTabletManualTestResponse(80, AR.strings.no_it_is_not_possible_to_take_photos.localized())
        )
        TradeinTabletManualTestTypes.TOUCH_SCREEN -> listOf(
            TradeinTabletManualTestResponse(0, AR.strings.yes_i_have_verified_the_correct_functioning_of_the_touch_screen.localized()),
            TradeinTabletManualTestResponse(100, AR.strings.no_some_areas_do_not_respond_correctly.localized())
        )
    }

/**
 * Mainstream offers two options per type and returns an empty list for PACKAGING and CABLES,
 * matching getMainstreamDescription.
 */
fun TradeinTabletManualTestTypes.getMainstreamResponses() =
    when (this) {
        TradeinTabletManualTestTypes.POWER_ON -> listOf(
            TradeinTabletManualTestResponse(0, AR.strings.yes_the_tablet_turns_on_and_goes_to_the_home_screen.localized()),
            TradeinTabletManualTestResponse(100, AR.strings.no_the_tablet_does_not_turn_on.localized())
        )
        TradeinTabletManualTestTypes.BUTTONS -> listOf(
            TradeinTabletManualTestResponse(0, AR.strings.yes_all_the_keys_work_correctly.localized()),
            TradeinTabletManualTestResponse(80, AR.strings.no_some_keys_do_not_work.localized())
        )
        TradeinTabletManualTestTypes.CONNECTION -> listOf(
            TradeinTabletManualTestResponse(0, AR.strings.yes_the_device_connects_to_wifi_networks.localized()),
            TradeinTabletManualTestResponse(80, AR.strings.no_it_is_not_possible_to_connect_to_a_wifi_network.localized())
        )
        // Unclear photos and no photos are one option here, valued 80, where the EcoStore flow has
        // 50 and 80.
        TradeinTabletManualTestTypes.CAMERA -> listOf(
            TradeinTabletManualTestResponse(0, AR.strings.yes_the_photos_taken_are_clear_and_sharp.localized()),
            TradeinTabletManualTestResponse(80, AR.strings.no_it_is_not_possible_to_take_photos_or_they_are_blurry.localized())
        )
        // The touch-screen negative option is 85 here, against 100 in getEcoStoreResponses.
        TradeinTabletManualTestTypes.TOUCH_SCREEN -> listOf(
            TradeinTabletManualTestResponse(0, AR.strings.yes_i_have_verified_the_touchscreen_functionality.localized()),
            TradeinTabletManualTestResponse(85, AR.strings.no_the_touchscreen_does_not_work.localized())
        )
        else -> emptyList()
    }
