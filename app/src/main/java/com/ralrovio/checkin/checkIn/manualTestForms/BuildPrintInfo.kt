/*
 * Assembles the printable record for a device check-in. The creation time is formatted in the
 * device's local zone, and the customer is fetched by id. A placeholder customer is used if that
 * lookup fails, and the status URL is fetched by check-in id. Every other field is copied from the
 * manual test detail held in the component's data. Both repository calls suspend, so this must run
 * inside a coroutine.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBasicInfo
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.ExperimentalTime

@OptIn(ExperimentalTime::class)
internal suspend fun buildPrintInfo(
    deviceCheckIn: DeviceCheckIn,
    component: CheckInManualTestFormComponentImpl,
    store: Store
): PrintInfoModel {
        // The instant is converted with the system default zone, so the printed date and time
        // follow the device's zone setting.
        val it = deviceCheckIn.created.toLocalDateTime(TimeZone.currentSystemDefault())
        val date: LocalDate = it.date
        // Minute is zero-padded to two digits, so 9:05 renders as "9:05".
        val time: String = it.hour.toString() + ":" + it.minute.toString().padStart(2, '0')
        // Both result types are covered, so a failed lookup never stops printing: the record is
        // still built, with id 0 and phone code "1".
        val customer: Customer =  when (val result = component.customerRepository.get(deviceCheckIn.customerId)) {
            is CustomerResult.Success -> {
                result.customer
            }

            is CustomerResult.Error -> {
                // Placeholder customer when the lookup fails
                Customer(id = 0, phoneCode = "1")
            }
        }

        val iStatus = component.checkInRepository.getCheckInStatusUrl(deviceCheckIn.id)
        // Issues are split on commas, so "a,b" yields two entries and an empty string yields one
        // empty entry. Accessories are stored pipe-separated and printed with commas, so
        // "case|charger" becomes "case,charger".
        return PrintInfoModel(
            deviceCheckIn.id,
            "$date - $time",
            customer,
            store = store,
            issues = component.data.deviceManualTestDetail.deviceIssues.split(
                ","
            ),
            assetLocation = component.data.deviceManualTestDetail.location,
            password = component.data.deviceManualTestDetail.devicePassword,
            batteryHealth = component.data.deviceManualTestDetail.deviceBatteryRange,
            accessories = component.data.deviceManualTestDetail.areThereAccessoriesLeft.replace(
                "|",
                ","
            ),
            url = iStatus,
            basicInfo = DeviceBasicInfo(
                brand = component.data.deviceManualTestDetail.deviceManufacturer,
                modelName = component.data.deviceManualTestDetail.deviceModel,
                color = component.data.deviceManualTestDetail.deviceColor,
                imei = component.data.deviceManualTestDetail.deviceImei,
                udid = component.data.deviceManualTestDetail.deviceId
            )
        )
    }
