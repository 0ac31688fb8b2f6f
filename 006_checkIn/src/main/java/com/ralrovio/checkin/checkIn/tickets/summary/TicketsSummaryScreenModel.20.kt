package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.device.DeviceBasicInfo
import com.adcentral.client.model.device.DeviceTest
import com.ralrovio.androiddevicetester.AndroidBatteryHealth
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.android.AndroidDeviceSummary
import com.ralrovio.checkin.model.device.IosDeviceSummary
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import kotlinx.coroutines.coroutineScope
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Builds print data from the ticket, customer, contact, store and tax already held in State. It
 * reads state.value, so the values printed are the ones present when the method runs.
 */
class TicketsSummaryScreenModel(
    internal val checkinsRepository: CheckInRepository,
    private val utilRepository: UtilRepository,
) : StateScreenModel<TicketsSummaryScreenModel.State>(TicketsSummaryScreenModel.State()) {

    /**
     * Loads the full check-in and builds the data for its printed summary, shaped by the type of
     * the last device test. Returns null when the check-in or its creation time is missing.
     */
    private suspend fun getCheckInPrintData(checkIn: CheckIn): PrintInfoModel? = coroutineScope {
        // Stays null on the early exits. Every when branch builds a PrintInfoModel, so a loaded
        // check-in with a creation time always gets non-null data.
        var printData: PrintInfoModel? = null
        // A check-in that can't be loaded yields null rather than a partial printout.
        val checkin = checkinsRepository.getCheckinById(checkIn.id) ?: return@coroutineScope printData
        // No creation time means no printout, because every branch needs the formatted date.
        val instantCreatedOn = checkin.createdOn ?: return@coroutineScope printData

        // Uses the device's current time zone, so the same check-in can print different times on
        // devices set to different zones.
        val date = instantCreatedOn.toLocalDateTime(TimeZone.currentSystemDefault())
        // Hour and minute are not zero-padded, so 9:05 prints as "9:5". The date part comes out as
        // ISO year-month-day.
        val createdOn = "${date.date} - ${date.hour}:${date.minute}"


        // Get last test info
        val lastTest = checkin.tests.lastOrNull()

        // Built from the ticket held in state, not from the loaded check-in, so state.value.ticket
        // must already be set.
        val ticketUrl = checkinsRepository.getTicketStatusUrl(state.value.ticket.uuid)
        // Fetched once, before the branch, and shared by every device type.
        val repairsItems = getAllCheckinRepairs(checkin.id)

        // Only the last test shapes the printout. When tests is empty, lastOrNull gives null and
        // the else branch runs. That branch always takes customer and contact from the selection,
        // never from the ticket.
        printData = when (lastTest) {
            is DeviceTest.Manual -> {
                // For Manual test: create deviceBasicInfo with brand, model, color and device id from Manual test
                PrintInfoModel(
                    checkId = checkin.uuid.uppercase(),
                    checkinDateTime = "$createdOn",
                    customer = state.value.ticket.customer ?: state.value.selectedCustomer,
                    contact = state.value.ticket.contact ?: state.value.selectedContact,
                    store = state.value.store,
                    deviceIssues = lastTest.deviceIssues?.split(",") ?: listOf(),
                    devicesInspected = repairsItems,
                    location = checkin.form?.location ?: "",
                    password = checkin.form?.password ?: "",
                    batteryHealth = lastTest.deviceBatteryRange?.replace("%", "") ?: "",
                    taxRate = state.value.actualTax ?: 0.0,
                    canTest = (checkin.form?.canYouTestTheDevice != true).toString(),
                    accessories = checkin.form?.accessoriesLeft ?: "",
                    notes = lastTest.comments ?: "",
                    url = ticketUrl,
                    deviceBasicInfo = DeviceBasicInfo(
                        brand = lastTest.deviceBrand,
                        modelName = lastTest.deviceModel,
                        imei = lastTest.deviceId,
                        serialNumber = lastTest.deviceId,
                        enclosureColor = lastTest.deviceColor
                    )
                )
            }
            is DeviceTest.IOS -> {
                val iosTest = lastTest

                // Get all hardware problems from different types of tests
                val internalProblemsList = utilRepository.getDeviceInternalHardwareProblems(
                    iosTest.deviceInternalDiagnosticsInfo,
                    iosTest.deviceCapabilitiesInfo
                )

                // Every problem lookup receives the capabilities info alongside its own
                // diagnostics.
                val externalProblemsList = utilRepository.getDeviceExternalHardwareProblems(
                    iosTest.deviceExternalDiagnosticsInfo,
                    iosTest.deviceCapabilitiesInfo
                )

                val manualTestsProblemsList = utilRepository.getDeviceManualTestHardwareProblems(
                    iosTest.deviceManualDiagnosticsInfo,
                    iosTest.deviceCapabilitiesInfo
                )

                val batteryProblemsList = utilRepository.getBatteryHardwareProblems(
                    iosTest.deviceBatteryStatusInfo,
                    iosTest.deviceCapabilitiesInfo
                )

                // The four lists feed getDeviceIssues below. Each was computed against the same
                // capabilities info.
                val deviceSummary = IosDeviceSummary(
                    internalHardwareProblems = internalProblemsList,
                    manualTestsProblems = manualTestsProblemsList,
                    externalHardwareProblems = externalProblemsList,
                    batteryProblems = batteryProblemsList
                )

                // Handle potential null values
                val batteryHealthStatus = lastTest.deviceBatteryStatusInfo.batteryHealth?.toString() ?: ""

                // Unlike the manual branch, canTest and notes are not passed here, so
                // PrintInfoModel's defaults apply. Brand, model and color fall back to "-", while
                // imei and serial pass through even when null. Underscores in the color become
                // spaces, e.g. "SPACE_GRAY" becomes "SPACE GRAY".
                PrintInfoModel(
                    checkId = checkin.uuid.uppercase(),
                    checkinDateTime = "$createdOn",
                    customer = state.value.ticket.customer ?: state.value.selectedCustomer,
                    contact = state.value.ticket.contact ?: state.value.selectedContact,
                    store = state.value.store,
                    deviceIssues = utilRepository.getDeviceIssues(
                        listHardwareProblems = deviceSummary.internalHardwareProblems,
                        listManualTestsProblems = deviceSummary.manualTestsProblems,
                        listExternalHardwareProblems = deviceSummary.externalHardwareProblems,
                        listBatteryProblems = deviceSummary.batteryProblems
                    ),
                    devicesInspected = repairsItems,
                    location = checkin.form?.location ?: "",
                    password = checkin.form?.password ?: "",
                    batteryHealth = batteryHealthStatus,
                    taxRate = state.value.actualTax ?: 0.0,
                    accessories = checkin.form?.accessoriesLeft ?: "",
                    url = ticketUrl,
                    deviceBasicInfo = DeviceBasicInfo(
                        brand = lastTest.deviceBasicInfo.brand ?: "-",
                        modelName = lastTest.deviceBasicInfo.modelName ?: "-",
                        imei = lastTest.deviceBasicInfo.imei,
                        serialNumber = lastTest.deviceBasicInfo.serialNumber,
                        enclosureColor = lastTest.deviceBasicInfo.enclosureColor?.replace("_", " ") ?: "-"
                    )
                )
            }
            is DeviceTest.Android -> {
                val androidTest = lastTest

                // Get all hardware problems from different types of tests
                val internalProblemsList = utilRepository.getDeviceInternalHardwareProblems(
                    androidTest.deviceInternalDiagnosticsInfo,
                    androidTest.deviceCapabilitiesInfo
                )

                val externalProblemsList = utilRepository.getDeviceExternalHardwareProblems(
                    androidTest.deviceExternalDiagnosticsInfo,
                    androidTest.deviceCapabilitiesInfo
                )

                val manualTestsProblemsList = utilRepository.getDeviceManualTestHardwareProblems(
                    androidTest.deviceManualDiagnosticsInfo,
                    androidTest.deviceCapabilitiesInfo
                )

                // Battery problems come from the status info. The printed health string is derived
                // separately below.
                val batteryProblemsList = utilRepository.getBatteryHardwareProblems(
                    androidTest.deviceBatteryStatusInfo,
                    androidTest.deviceCapabilitiesInfo
                )

                // Same layout as the iOS summary, so getDeviceIssues takes the same four lists for
                // both platforms.
                val deviceSummary = AndroidDeviceSummary(
                    internalHardwareProblems = internalProblemsList,
                    manualTestsProblems = manualTestsProblemsList,
                    externalHardwareProblems = externalProblemsList,
                    batteryProblems = batteryProblemsList
                )

                // Handle potential null values
                val batteryHealthStatus =
                    AndroidBatteryHealth.displayName(lastTest.deviceBatteryStatusInfo.batteryHealth ?: 0).uppercase()

                // Only the Android branch sets isAndroidDevice. A null battery health is passed to
                // displayName as 0. The color is used as stored, without the underscore
                // replacement applied to iOS.
                PrintInfoModel(
                    checkId = checkin.uuid.uppercase(),
                    checkinDateTime = "$createdOn",
                    customer = state.value.ticket.customer ?: state.value.selectedCustomer,
                    contact = state.value.ticket.contact ?: state.value.selectedContact,
                    store = state.value.store,
                    deviceIssues = utilRepository.getDeviceIssues(
                        listHardwareProblems = deviceSummary.internalHardwareProblems,
                        listManualTestsProblems = deviceSummary.manualTestsProblems,
                        listExternalHardwareProblems = deviceSummary.externalHardwareProblems,
                        listBatteryProblems = deviceSummary.batteryProblems
                    ),
                    devicesInspected = repairsItems,
                    location = checkin.form?.location ?: "",
                    password = checkin.form?.password ?: "",
                    batteryHealth = batteryHealthStatus,
                    taxRate = state.value.actualTax ?: 0.0,
                    accessories = checkin.form?.accessoriesLeft ?: "",
                    url = ticketUrl,
                    isAndroidDevice = true,
                    deviceBasicInfo = DeviceBasicInfo(
                        brand = lastTest.deviceBasicInfo.brand ?: "-",
                        modelName = lastTest.deviceBasicInfo.modelName ?: "-",
                        imei = lastTest.deviceBasicInfo.imei,
                        serialNumber = lastTest.deviceBasicInfo.serialNumber,
                        enclosureColor = lastTest.deviceBasicInfo.color ?: "-"
                    )
                )
            }
            else -> {
                // No device test of a known type: print without device info
                PrintInfoModel(
                    checkId = checkin.uuid.uppercase(),
                    checkinDateTime = "$createdOn",
                    customer = state.value.selectedCustomer,
                    contact = state.value.selectedContact,
                    store = state.value.store,
                    deviceIssues = listOf(),
                    devicesInspected = repairsItems,
                    location = checkin.form?.location ?: "",
                    password = checkin.form?.password ?: "",
                    batteryHealth = "",
                    taxRate = state.value.actualTax ?: 0.0,
                    canTest = (checkin.form?.canYouTestTheDevice != true).toString(),
                    accessories = checkin.form?.accessoriesLeft ?: "",
                    notes = "",
                    url = ticketUrl
                )
            }
        }



        // Null only when the check-in or its creation time was missing.
        return@coroutineScope printData

    }
}
