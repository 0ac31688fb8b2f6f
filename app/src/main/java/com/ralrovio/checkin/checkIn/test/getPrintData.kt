/*
 * Assembles the data for a check-in printout. It converts the check-in's creation instant to local
 * date and time, resolves the customer and status URL from repositories, and copies the optional
 * initial form. Four hardware problem lists are computed into an AndroidDeviceSummary, which the
 * repository then turns into the printed issues list.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.ralrovio.checkin.device.toAndroidDataRepository
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.android.AndroidDeviceSummary
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.iosdevicetester.InitialFormResponse.FormResponse
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

internal suspend fun CheckInTestAndroidComponentImpl.getPrintData(
    deviceCheckIn: DeviceCheckIn,
    checkInTestData: AndroidDeviceTestDataRepository,
    store: Store?
): PrintInfoModel {
    // Uses the current system default time zone, so the printed date and time depend on the zone
    // of the machine running this.
    val dateTime = deviceCheckIn.created.toLocalDateTime(TimeZone.currentSystemDefault())
    // The LocalDate is later interpolated through its string form, which kotlinx-datetime renders
    // in ISO year-month-day order.
    val date = dateTime.date
    // Hour is not zero-padded; minute is padded to two digits. For example, 9:05 prints as "9:05".
    val time = "${dateTime.hour}:${dateTime.minute.toString().padStart(2, '0')}"
    // Falls back to a placeholder customer when the lookup fails
    val customer = when (val result = customerRepository.get(deviceCheckIn.customerId)) {
        is CustomerResult.Error -> Customer(0, 0, "", "1", "")
        is CustomerResult.Success -> result.customer
    }
    // The status URL is looked up by check-in id and passed into the url field unchanged.
    val checkInStatusUrl = checkInRepository.getCheckInStatusUrl(deviceCheckIn.id)
    // Rebuilds the form field by field; a null form leaves location, password and accessories as
    // empty strings in the result.
    val initialForm = when (val result = deviceCheckIn.initialForm) {
        null -> null
        is FormResponse -> FormResponse(
            doesDevicePowerOn = result.doesDevicePowerOn,
            devicePassword = result.devicePassword,
            location = result.location,
            deviceMainProblem = result.deviceMainProblem,
            wasDeviceInContactWithLiquids = result.wasDeviceInContactWithLiquids,
            wasDevicePreviouslyRepaired = result.wasDevicePreviouslyRepaired,
            backGlassCracked = result.backGlassCracked,
            deviceAccessories = result.deviceAccessories,
            additionalAccessories = result.additionalAccessories
        )
    }
    // Internal and battery data come from checkInTestData, while external and manual test data
    // come from this component's own fields converted with toAndroidDataRepository; all four calls
    // share checkInTestData's capabilities info.
    val results = AndroidDeviceSummary(
        internalHardwareProblems = deviceDataRepository.getDeviceInternalHardwareProblems(
            internalDiagnosticInfo = checkInTestData.deviceInternalDiagnosticInfo,
            deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
        ),
        externalHardwareProblems = deviceDataRepository.getDeviceExternalHardwareProblems(
            externalDiagnosticTest = externalDiagnosticTestsInfoData.toAndroidDataRepository(),
            deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
        ),
        manualTestsProblems = deviceDataRepository.getDeviceManualTestHardwareProblems(
            manualTestsInfo = manualTestsInfoData.toAndroidDataRepository(),
            deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
        ),
        batteryProblems = deviceDataRepository.getBatteryHardwareProblems(
            batteryInfo = checkInTestData.deviceBatteryStatusInfo,
            deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
        )
    )
    // A null store becomes a default Store. Accessories stored with pipes print with commas, so
    // "case|charger" becomes "case,charger". Battery health is printed through its toString form.
    return PrintInfoModel(
        id = deviceCheckIn.id,
        date = "$date - $time",
        customer = customer,
        store = store ?: Store(),
        basicInfo = testData.test.deviceBasicInfo,
        issues = deviceDataRepository.getDeviceIssues(results),
        assetLocation = initialForm?.location ?: "",
        password = initialForm?.devicePassword ?: "",
        batteryHealth = checkInTestData.deviceBatteryStatusInfo.health.toString(),
        isAndroid = true,
        accessories = initialForm?.deviceAccessories?.replace("|", ",") ?: "",
        url = checkInStatusUrl
    )
}
