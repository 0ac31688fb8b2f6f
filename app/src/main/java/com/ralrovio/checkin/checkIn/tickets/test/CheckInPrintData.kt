/*
 * Turns a check-in into the PrintInfoModel used for printing, choosing how to fill it by the kind
 * of the check-in's last device test. Values shared by every branch are computed once up front:
 * the creation date and time, the ticket status URL and the repairs for the check-in. A when over
 * the DeviceTest subtype then fills the device-specific fields. iOS and Android tests run four
 * utilRepository problem lookups and fold them into an issues list, and a manual test takes its
 * fields straight from entered values. Anything else, including a check-in with no test at all,
 * prints without device info. Ticket customer, contact, store and taxes are read from the screen
 * model's state at call time.
 */
package com.ralrovio.checkin.checkIn.tickets.test

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.device.DeviceBasicInfo
import com.adcentral.client.model.device.DeviceTest
import com.ralrovio.androiddevicetester.AndroidBatteryHealth
import com.ralrovio.checkin.base.format2Digits
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.android.AndroidDeviceSummary
import com.ralrovio.checkin.model.device.IosDeviceSummary
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Builds the print data for a check-in, filled from the last device test of the check-in.
 */
suspend fun TicketsDeviceTestScreenModel.getCheckInPrintData(checkin: CheckIn): PrintInfoModel {
    // If createdOn is null the current instant is used, so the printout then shows the print time;
    // both paths convert in the device's current system time zone.
    val date = checkin.createdOn?.toLocalDateTime(TimeZone.currentSystemDefault())
        ?: Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
    val fDate = date.date
    // The minute goes through format2Digits while the hour is inserted as is.
    val fTime = date.run { "$hour:${format2Digits(minute)}" }
    // Only the last test in the list is used; an empty list gives null, which matches none of the
    // is branches below and falls to else.
    val deviceTest = checkin.tests.lastOrNull()
    // The URL is keyed by the ticket's uuid held in state rather than by the check-in's own id.
    val ticketUrl = checkinsRepository.getTicketStatusUrl(state.value.ticket.uuid)
    // Fetched before the branch so the printout carries the repairs list whatever the test type.
    val repaired = getAllCheckinRepairs(checkin.id)
    return when (deviceTest) {
        is DeviceTest.IOS -> {
            // Each problem lookup pairs one diagnostics block with the device capabilities info,
            // which is passed to all four calls.
            val internalHardwareProblems = utilRepository.getDeviceInternalHardwareProblems(
                deviceTest.deviceInternalDiagnosticsInfo,
                deviceTest.deviceCapabilitiesInfo
            )
            val externalHardwareProblems = utilRepository.getDeviceExternalHardwareProblems(
                deviceTest.deviceExternalDiagnosticsInfo,
                deviceTest.deviceCapabilitiesInfo
            )
            val manualTestHardwareProblems = utilRepository.getDeviceManualTestHardwareProblems(
                deviceTest.deviceManualDiagnosticsInfo,
                deviceTest.deviceCapabilitiesInfo
            )
            val batteryProblems = utilRepository.getBatteryHardwareProblems(
                deviceTest.deviceBatteryStatusInfo,
                deviceTest.deviceCapabilitiesInfo,
            )
            // The summary only bundles the four problem lists so they can be passed by name into
            // getDeviceIssues below.
            val deviceSummary = IosDeviceSummary(
                internalHardwareProblems = internalHardwareProblems,
                manualTestsProblems = manualTestHardwareProblems,
                externalHardwareProblems = externalHardwareProblems,
                batteryProblems = batteryProblems
            )
            // iOS battery health is printed in its toString form, and a null value prints as an
            // empty string.
            val batteryHealth = deviceTest.deviceBatteryStatusInfo.batteryHealth?.toString() ?: ""
            // The id is the check-in uuid uppercased. Brand, model and enclosure colour fall back
            // to "-", while imei and serial are passed through as they are, and underscores in the
            // colour become spaces. Missing form fields become empty strings and missing taxes
            // become 0.0.
            PrintInfoModel(
                id = checkin.uuid.uppercase(),
                date = "$fDate - $fTime",
                customer = state.value.ticket.customer,
                contact = state.value.ticket.contact,
                store = state.value.store,
                basicInfo = DeviceBasicInfo(
                    brand = deviceTest.deviceBasicInfo.brand ?: "-",
                    modelName = deviceTest.deviceBasicInfo.modelName ?: "-",
                    imei = deviceTest.deviceBasicInfo.imei,
                    serialNumber = deviceTest.deviceBasicInfo.serialNumber,
                    enclosureColor = deviceTest.deviceBasicInfo.enclosureColor?.replace("_"," ") ?: "-"
                ),
                accessories = checkin.form?.accessoriesLeft ?: "",
                password = checkin.form?.password ?: "",
                assetLocation = checkin.form?.location ?: "",
                batteryHealth = batteryHealth,
                issues = utilRepository.getDeviceIssues(
                    internalHardwareProblems = deviceSummary.internalHardwareProblems,
                    manualTestsProblems = deviceSummary.manualTestsProblems,
                    externalHardwareProblems = deviceSummary.externalHardwareProblems,
                    batteryProblems = deviceSummary.batteryProblems
                ),
                taxPercent = state.value.ticket.taxes ?: 0.0,
                repairs = repaired,
                url = ticketUrl
            )
        }

        is DeviceTest.Android -> {
            // These are the same four lookups as in the iOS branch, run on the Android test's own
            // diagnostics fields.
            val internalHardwareProblems = utilRepository.getDeviceInternalHardwareProblems(
                deviceTest.deviceInternalDiagnosticsInfo,
                deviceTest.deviceCapabilitiesInfo
            )
            val externalHardwareProblems = utilRepository.getDeviceExternalHardwareProblems(
                deviceTest.deviceExternalDiagnosticsInfo,
                deviceTest.deviceCapabilitiesInfo
            )
            val manualTestHardwareProblems = utilRepository.getDeviceManualTestHardwareProblems(
                deviceTest.deviceManualDiagnosticsInfo,
                deviceTest.deviceCapabilitiesInfo
            )
            val batteryProblems = utilRepository.getBatteryHardwareProblems(
                deviceTest.deviceBatteryStatusInfo,
                deviceTest.deviceCapabilitiesInfo,
            )
            val deviceSummary = AndroidDeviceSummary(
                internalHardwareProblems = internalHardwareProblems,
                manualTestsProblems = manualTestHardwareProblems,
                externalHardwareProblems = externalHardwareProblems,
                batteryProblems = batteryProblems
            )
            // A null battery health is passed as 0 to AndroidBatteryHealth.displayName, and the
            // resulting name is uppercased.
            val batteryHealth = AndroidBatteryHealth.displayName(
                deviceTest.deviceBatteryStatusInfo.batteryHealth ?: 0
            ).uppercase()
            // Unlike the iOS branch, the colour comes from the color field with no underscore
            // replacement, and isAndroid is set to true.
            PrintInfoModel(
                id = checkin.uuid.uppercase(),
                date = "$fDate - $fTime",
                customer = state.value.ticket.customer,
                contact = state.value.ticket.contact,
                store = state.value.store,
                basicInfo = DeviceBasicInfo(
                    brand = deviceTest.deviceBasicInfo.brand ?: "-",
                    modelName = deviceTest.deviceBasicInfo.modelName ?: "-",
                    imei = deviceTest.deviceBasicInfo.imei,
                    serialNumber = deviceTest.deviceBasicInfo.serialNumber,
                    enclosureColor = deviceTest.deviceBasicInfo.color ?: "-"
                ),
                accessories = checkin.form?.accessoriesLeft ?: "",
                password = checkin.form?.password ?: "",
                assetLocation = checkin.form?.location ?: "",
                batteryHealth = batteryHealth,
                issues = utilRepository.getDeviceIssues(
                    internalHardwareProblems = deviceSummary.internalHardwareProblems,
                    manualTestsProblems = deviceSummary.manualTestsProblems,
                    externalHardwareProblems = deviceSummary.externalHardwareProblems,
                    batteryProblems = deviceSummary.batteryProblems
                ),
                taxPercent = state.value.ticket.taxes ?: 0.0,
                repairs = repaired,
                url = ticketUrl,
                isAndroid = true
            )
        }

        is DeviceTest.Manual -> {
            // A manual test carries entered values, and deviceId fills both imei and serial. A
            // battery range such as "80%" prints as "80", and issues such as "screen,battery"
            // split into ["screen", "battery"] with no trimming of spaces. untested is the text
            // "true" unless the form says canYouTestTheDevice is true, so a missing form also
            // gives "true".
            PrintInfoModel(
                id = checkin.uuid.uppercase(),
                date = "$fDate - $fTime",
                customer = state.value.ticket.customer,
                contact = state.value.ticket.contact,
                store = state.value.store,
                basicInfo = DeviceBasicInfo(
                    brand = deviceTest.deviceBrand,
                    modelName = deviceTest.deviceModel ?: "-",
                    enclosureColor = deviceTest.deviceColor,
                    imei = deviceTest.deviceId,
                    serialNumber = deviceTest.deviceId
                ),
                accessories = checkin.form?.accessoriesLeft ?: "",
                password = checkin.form?.password ?: "",
                assetLocation = checkin.form?.location ?: "",
                batteryHealth = deviceTest.deviceBatteryRange?.replace("%", "") ?: "",
                issues = deviceTest.deviceIssues?.split(",") ?: emptyList(),
                taxPercent = state.value.ticket.taxes ?: 0.0,
                repairs = repaired,
                untested = "${checkin.form?.canYouTestTheDevice != true}" ,
                url = ticketUrl,
                comments = deviceTest.comments ?: ""
            )
        }

        else -> {
            // Without a matching test, basicInfo is not passed, and issues, battery health and
            // comments are empty. untested follows the same rule as in the manual branch.
            PrintInfoModel(
                id = checkin.uuid.uppercase(),
                date = "$fDate - $fTime",
                customer = state.value.ticket.customer,
                contact = state.value.ticket.contact,
                store = state.value.store,
                accessories = checkin.form?.accessoriesLeft ?: "",
                password = checkin.form?.password ?: "",
                assetLocation = checkin.form?.location ?: "",
                issues = emptyList(),
                batteryHealth = "",
                taxPercent = state.value.ticket.taxes ?: 0.0,
                repairs = repaired,
                untested = "${checkin.form?.canYouTestTheDevice != true}",
                url = ticketUrl,
                comments = "",
            )
        }
    }
}
