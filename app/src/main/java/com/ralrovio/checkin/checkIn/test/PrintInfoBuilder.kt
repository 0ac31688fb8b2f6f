/*
 * Assembles the PrintInfoModel for a check-in. It formats the creation time in the system time
 * zone and fetches the customer and status URL from the owner's repositories. It derives the
 * issues from four hardware-problem lists and copies device info and initial-form answers. build
 * suspends on repository calls and reads state held by owner and checkInTestData, so that state
 * must be filled before it runs.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBasicInfo
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.device.IosDeviceSummary
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.iosdevicetester.InitialFormResponse
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

internal class PrintInfoBuilder(
    private val deviceCheckIn: DeviceCheckIn,
    private val owner: CheckInTestComponentImpl,
    private val checkInTestData: DeviceTestDataRepository,
    private val isSkeleton: Boolean,
    private val store: Store,
) {
    suspend fun build(): PrintInfoModel {
        val dateTimeCreated =
            deviceCheckIn.created.toLocalDateTime(TimeZone.currentSystemDefault())
        val createdDate = dateTimeCreated.date
        // Minutes are zero-padded but hours are not: hour 9 and minute 5 give "9:05", and hour 14
        // and minute 30 give "14:30".
        val createdTime = "${dateTimeCreated.hour}:${dateTimeCreated.minute.toString().padStart(2, '0')}"

        // On Error the build does not fail; it continues with the placeholder customer below.
        val customerResult = owner.customerRepository.get(deviceCheckIn.customerId)
        val customer = when (customerResult) {
            is CustomerResult.Success -> {
                customerResult.customer
            }

            is CustomerResult.Error -> {
                // Placeholder customer when the lookup fails
                Customer(0, 0, "", "1", "")
            }
        }

        val checkInId = deviceCheckIn.id
        val checkInDateTime = "$createdDate - $createdTime"
        // The check-in repository builds the URL from the check-in id alone.
        val checkInUrl = owner.checkInRepository.getCheckInStatusUrl(checkInId)

        // Copies each field of a FormResponse into a new one, and a null form stays null, so
        // location, password and accessories fall back to empty strings below.
        val initialForm = when (val form = deviceCheckIn.initialForm) {
            is InitialFormResponse.FormResponse -> InitialFormResponse.FormResponse(
                doesDevicePowerOn = form.doesDevicePowerOn,
                devicePassword = form.devicePassword,
                location = form.location,
                deviceMainProblem = form.deviceMainProblem,
                wasDeviceInContactWithLiquids = form.wasDeviceInContactWithLiquids,
                wasDevicePreviouslyRepaired = form.wasDevicePreviouslyRepaired,
                backGlassCracked = form.backGlassCracked,
                deviceAccessories = form.deviceAccessories,
                additionalAccessories = form.additionalAccessories,
            )

            null -> null
        }
        val deviceLocation = initialForm?.location.orEmpty()
        val devicePassword = initialForm?.devicePassword.orEmpty()

        // All four problem lists use the same capabilities info, and the battery list reads
        // checkInTestData even when isSkeleton is true.
        val deviceSummary = IosDeviceSummary(
            internalHardwareProblems = owner.deviceDataRepository.getDeviceInternalHardwareProblems(
                internalDiagnosticInfo = (checkInTestData.deviceInternalDiagnosticInfo),
                deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
            ),
            externalHardwareProblems = owner.deviceDataRepository.getDeviceExternalHardwareProblems(
                externalDiagnosticTest = owner.externalDiagnosticTestsInfoData,
                deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
            ),
            manualTestsProblems = owner.deviceDataRepository.getDeviceManualTestHardwareProblems(
                manualTestsInfo = owner.manualTestsInfoData,
                deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
            ),
            batteryProblems = owner.deviceDataRepository.getBatteryHardwareProblems(
                batteryInfo = checkInTestData.deviceBatteryStatusInfo,
                deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
            )
        )
        val issues = owner.deviceDataRepository.getDeviceIssues(deviceSummary)

        // In skeleton mode, the printed battery health comes from the owner's skeleton data
        // instead of the live test data.
        val deviceBatteryInfo = if (isSkeleton.not()) {
            checkInTestData.deviceBatteryStatusInfo
        } else {
            owner.checkInTestSkeletonData.deviceBatteryStatusInfo
        }

        // Comments are always empty, and the basic device info comes from owner.testData, not from
        // the check-in.
        return PrintInfoModel(
            id = checkInId,
            date = checkInDateTime,
            customer = customer,
            store = store,
            basicInfo = DeviceBasicInfo(
                brand = owner.testData.test.deviceInfo.brand,
                modelName = owner.testData.test.deviceInfo.modelName,
                imei = owner.testData.test.deviceInfo.imei,
                serialNumber = owner.testData.test.deviceInfo.serialNumber,
                color = owner.testData.test.deviceInfo.color
            ),
            issues = issues,
            comments = "",
            assetLocation = deviceLocation,
            password = devicePassword,
            batteryHealth = deviceBatteryInfo.batteryHealth.toString(),
            accessories = initialForm?.deviceAccessories.orEmpty().replace("|", ","),
            url = checkInUrl,
        )
    }
}
