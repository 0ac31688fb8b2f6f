/*
 * Builds the printable check-in receipt model from a check-in and the screen model's current
 * state. The extension function takes the ticket and store from state and fetches the ticket
 * status URL and the check-in's repairs through suspend calls. It then branches on the type of the
 * last device test to fill in device details, battery health and issues. Manual tests copy fields
 * typed in by staff, while Android and iOS tests derive issues from diagnostic summaries through
 * utilRepository. Any other case, including a check-in with no tests, prints only ticket and form
 * data, and the top-level wrapper forwards to the extension.
 */
package com.ralrovio.checkin.checkIn.tickets.form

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

internal suspend fun TicketsCheckinManualTestFormScreenModel.buildCheckInPrintData(checkin: CheckIn): PrintInfoModel {
    // The check-in's creation time is used when present, otherwise the current instant, and it is
    // converted with the device's default zone so the printed time matches the local clock.
    val now = (checkin.createdOn
        ?: Clock.System.now()).toLocalDateTime(TimeZone.currentSystemDefault())
    val date = now.date
    // Only the minutes go through format2Digits, so the hour prints as is; 9 o'clock shows as "9:"
    // plus the minutes, with no leading zero.
    val time = "${now.hour}:${format2Digits(now.minute)}"
    // Only the most recent test is printed; an empty tests list yields null, which falls through
    // to the else branch.
    val deviceTest = checkin.tests.lastOrNull()
    // Both lookups run in sequence before branching, so every branch prints the same URL and
    // repairs, and a failure in either stops the whole build.
    val ticketStatusUrl = checkinsRepository.getTicketStatusUrl(state.value.ticket.uuid)
    val reparations = getAllCheckinRepairs(checkin.id)
    // In the manual branch, deviceId fills both imei and serialNumber, and "%" is stripped from
    // the battery range, so "85%" prints as "85". Issues are split on commas without trimming, so
    // "screen, battery" keeps a leading space on " battery". untested is the text "true" unless
    // the form exists and canYouTestTheDevice is exactly true.
    return when (deviceTest) {
        is DeviceTest.Manual -> PrintInfoModel(
            id = checkin.uuid.uppercase(),
            date = "${date} - $time",
            customer = state.value.ticket.customer,
            contact = state.value.ticket.contact,
            store = state.value.store,
            basicInfo = DeviceBasicInfo(
                brand = deviceTest.deviceBrand,
                modelName = deviceTest.deviceModel.orEmpty(),
                color = deviceTest.deviceColor,
                imei = deviceTest.deviceId,
                serialNumber = deviceTest.deviceId,
            ),
            assetLocation = checkin.form?.location?: "",
            password = checkin.form?.password?: "",
            batteryHealth = deviceTest.deviceBatteryRange?.replace("%", "") ?: "",
            taxPercent = state.value.ticket.taxes ?: 0.0,
            untested = (checkin.form?.canYouTestTheDevice != true).toString(), // Inverted
            issues = deviceTest.deviceIssues?.split(",") ?: emptyList(),
            repairs = reparations,
            accessories = checkin.form?.accessoriesLeft ?: "",
            comments = deviceTest.comments ?: "",
            url = ticketStatusUrl,
        )

        is DeviceTest.Android -> {
            // Each of the four problem lists pairs one diagnostics block with the capabilities
            // info; the summary exists only to feed getDeviceIssues below.
            val deviceSummary = AndroidDeviceSummary(
                internalHardwareProblems = utilRepository.getDeviceInternalHardwareProblems(
                    deviceTest.deviceInternalDiagnosticsInfo, deviceTest.deviceCapabilitiesInfo
                ),
                externalHardwareProblems = utilRepository.getDeviceExternalHardwareProblems(
                    deviceTest.deviceExternalDiagnosticsInfo, deviceTest.deviceCapabilitiesInfo
                ),
                manualTestsProblems = utilRepository.getDeviceManualTestHardwareProblems(
                    deviceTest.deviceManualDiagnosticsInfo, deviceTest.deviceCapabilitiesInfo
                ),
                batteryProblems = utilRepository.getBatteryHardwareProblems(
                    deviceTest.deviceBatteryStatusInfo, deviceTest.deviceCapabilitiesInfo
                ),
            )
            // A missing health code is replaced by 0 before the name lookup, and the resulting
            // name is uppercased.
            val batteryHealth = AndroidBatteryHealth.displayName(deviceTest.deviceBatteryStatusInfo.batteryHealth ?: 0).uppercase()
            // Missing brand, model or color print as "-". This is the only branch that sets
            // isAndroid, and untested and comments are left to PrintInfoModel's defaults here.
            PrintInfoModel(
                id = checkin.uuid.uppercase(),
                date = "${date} - $time",
                customer = state.value.ticket.customer,
                contact = state.value.ticket.contact,
                store = state.value.store,
                basicInfo = DeviceBasicInfo(
                    brand = deviceTest.deviceBasicInfo.brand ?: "-",
                    modelName = deviceTest.deviceBasicInfo.modelName ?: "-",
                    color = deviceTest.deviceBasicInfo.color ?: "-",
                    imei = deviceTest.deviceBasicInfo.imei,
                ),
                assetLocation = checkin.form?.location?: "",
                password = checkin.form?.password?: "",
                batteryHealth = batteryHealth,
                taxPercent = state.value.ticket.taxes ?: 0.0,
                issues = utilRepository.getDeviceIssues(deviceSummary.internalHardwareProblems, deviceSummary.manualTestsProblems, deviceSummary.externalHardwareProblems, deviceSummary.batteryProblems),
                accessories = checkin.form?.accessoriesLeft ?: "",
                repairs = reparations,
                url = ticketStatusUrl,
                isAndroid = true
            )
        }

        is DeviceTest.IOS -> {
            // The same four problem lists are built as in the Android branch, but they are wrapped
            // in the iOS summary type.
            val deviceSummary = IosDeviceSummary(
                internalHardwareProblems = utilRepository.getDeviceInternalHardwareProblems(
                    deviceTest.deviceInternalDiagnosticsInfo, deviceTest.deviceCapabilitiesInfo
                ),
                externalHardwareProblems = utilRepository.getDeviceExternalHardwareProblems(
                    deviceTest.deviceExternalDiagnosticsInfo, deviceTest.deviceCapabilitiesInfo
                ),
                manualTestsProblems = utilRepository.getDeviceManualTestHardwareProblems(
                    deviceTest.deviceManualDiagnosticsInfo, deviceTest.deviceCapabilitiesInfo
                ),
                batteryProblems = utilRepository.getBatteryHardwareProblems(
                    deviceTest.deviceBatteryStatusInfo, deviceTest.deviceCapabilitiesInfo
                ),
            )
            // The raw health value is printed as text, or blank when absent. Unlike the Android
            // branch, it is not mapped to a display name.
            val batteryHealth = deviceTest.deviceBatteryStatusInfo.batteryHealth?.toString() ?: ""
            // Underscores in the enclosure color become spaces, so "SPACE_GRAY" prints as "SPACE
            // GRAY"; missing values print as "-".
            PrintInfoModel(
                id = checkin.uuid.uppercase(),
                date = "${date} - $time",
                customer = state.value.ticket.customer,
                contact = state.value.ticket.contact,
                store = state.value.store,
                basicInfo = DeviceBasicInfo(
                    brand = deviceTest.deviceBasicInfo.brand ?: "-",
                    modelName = deviceTest.deviceBasicInfo.modelName ?: "-",
                    color = deviceTest.deviceBasicInfo.enclosureColor?.replace("_", " ") ?: "-",
                    imei = deviceTest.deviceBasicInfo.imei,
                ),
                assetLocation = checkin.form?.location?: "",
                password = checkin.form?.password?: "",
                batteryHealth = batteryHealth,
                taxPercent = state.value.ticket.taxes ?: 0.0,
                issues = utilRepository.getDeviceIssues(deviceSummary.internalHardwareProblems, deviceSummary.manualTestsProblems, deviceSummary.externalHardwareProblems, deviceSummary.batteryProblems),
                accessories = checkin.form?.accessoriesLeft ?: "",
                repairs = reparations,
                url = ticketStatusUrl,
            )
        }

        else -> {
            // No device test is available here, so basicInfo keeps its default, issues are empty
            // and battery health and comments are blank.
            PrintInfoModel(
                id = checkin.uuid.uppercase(),
                date = "${date} - $time",
                customer = state.value.ticket.customer,
                contact = state.value.ticket.contact,
                store = state.value.store,
                assetLocation = checkin.form?.location?: "",
                password = checkin.form?.password?: "",
                batteryHealth = "",
                taxPercent = state.value.ticket.taxes ?: 0.0,
                untested = (checkin.form?.canYouTestTheDevice != true).toString(), // Inverted
                issues = emptyList(),
                accessories = checkin.form?.accessoriesLeft ?: "",
                repairs = reparations,
                url = ticketStatusUrl,
                comments = "",
            )
        }
    }
}

/**
 * A plain-function form of the extension, for callers that pass the screen model as an argument.
 */
internal suspend fun buildCheckInPrintData(checkin: CheckIn, model: TicketsCheckinManualTestFormScreenModel): PrintInfoModel =
    model.buildCheckInPrintData(checkin)
