/*
 * Prepares the manual test form for choosing a brand and model, and stores each result in the
 * component's data by copying it. The steps run in order: find a customer id for a lead, load
 * check-in statuses for the store, then load brands for the device type. If the form already names
 * a manufacturer, it then selects the matching brand and loads that brand's models. Each failed
 * repository call emits an Error output, and later steps still run. Models are fetched only after
 * brands succeed.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.adcentral.client.model.checkin.Lead
import com.adcentral.localization.MR
import com.ralrovio.checkin.diagnostic.verifiedId
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.device.CheckInStatusesResult
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsResult
import com.ralrovio.checkin.server.model.device.FindDeviceModelsResult

internal suspend fun CheckInManualTestFormComponentImpl.loadDeviceBrands(
    lead: Lead?,
    deviceCheckIn: DeviceCheckIn,
    device: DeviceTypes,
) {
    // The customer lookup runs only when there is a lead and the check-in has no customer id yet
    // (0). The lead's repairStore, customer and email are read with !!, so the call expects all of
    // them to be present.
    if (lead != null && deviceCheckIn.customerId == 0) {
        val customerResult =
            customerRepository.findByInfo(
                CustomerCreateRequest(
                    storeId = lead.repairStore!!.verifiedId(),
                    name = lead.customer!!.name,
                    mobilePhoneCode = lead.customer!!.phoneCode,
                    mobilePhoneNumber = lead.customer!!.phoneNumber,
                    email = lead.customer!!.email!!,
                ),
            )
        // A found customer's id is written into data.checkIn, not into deviceCheckIn. An Error
        // leaves data unchanged and emits no output.
        when (customerResult) {
            is CustomerResult.Success -> {
                data = data.copy(
                    checkIn = data.checkIn.copy(customerId = customerResult.customer.id),
                )
            }
            is CustomerResult.Error -> {}
        }
    }

    // The store id comes from the lead's verified repair store when there is one, otherwise from
    // the check-in.
    val checkInStatusesResult =
        checkInRepository.getCheckInStatuses(
            lead?.repairStore?.verifiedId() ?: deviceCheckIn.storeId,
        )
    when (checkInStatusesResult) {
        is CheckInStatusesResult.Success -> {
            data = data.copy(statuses = checkInStatusesResult.checkInStatuses)
        }
        is CheckInStatusesResult.Error -> {
            output(
                CheckInManualTestFormComponent.Output.Error(
                    title = MR.strings.unexpected_error.localized(),
                    message = checkInStatusesResult.data?.message ?: "",
                ),
            )
        }
    }
    // iPhone and Android devices share the generic smartphone brand list
    val deviceType =
        when (DeviceTypes.getValue(device)) {
            // Types are compared through DeviceTypes.getValue. For example, an ANDROID device
            // queries SMARTPHONE brands, and that same deviceType is reused for the models query
            // below.
            DeviceTypes.getValue(DeviceTypes.IPHONE), DeviceTypes.getValue(DeviceTypes.ANDROID) ->
                DeviceTypes.SMARTPHONE
            else -> device
        }
    val deviceBrandsResult =
        checkInRepository.findDeviceBrands(deviceType)
    when (deviceBrandsResult) {
        is FindDeviceBrandsResult.Success -> {
            // deviceBrands is sorted by name for display, while deviceFilterBrands keeps the
            // repository's order.
            data = data.copy(
                deviceBrands = deviceBrandsResult.brands.sortedBy { it.name },
                deviceFilterBrands = deviceBrandsResult.brands,
            )
            if (data.deviceManualTestDetail.deviceManufacturer.isNotBlank()) {
                val brand =
                    deviceBrandsResult.brands.firstOrNull {
                        // The match ignores case, so a manufacturer of "apple" selects a brand
                        // named "Apple". If several brands share the name, the first one wins.
                        // With no match, selectedBrand and deviceModels keep their earlier values.
                        it.name.uppercase() ==
                            data.deviceManualTestDetail.deviceManufacturer
                                .uppercase()
                    }
                if (brand != null) {
                    data = data.copy(selectedBrand = brand)
                    val modelsResult =
                        checkInRepository.findDeviceModels(
                            type = deviceType,
                            brandId = brand.id,
                        )
                    when (modelsResult) {
                        is FindDeviceModelsResult.Success -> {
                            // Models are sorted by name, the same way deviceBrands is.
                            data = data.copy(deviceModels = modelsResult.models.sortedBy { it.name })
                        }
                        is FindDeviceModelsResult.Error -> {
                            output(
                                CheckInManualTestFormComponent.Output.Error(
                                    title = MR.strings.unexpected_error.localized(),
                                    message = modelsResult.data?.message ?: "",
                                ),
                            )
                        }
                    }
                }
            }
        }
        is FindDeviceBrandsResult.Error -> {
            // When the brand lookup fails, both brand selection and model loading are skipped.
            output(
                CheckInManualTestFormComponent.Output.Error(
                    title = MR.strings.unexpected_error.localized(),
                    message = deviceBrandsResult.data?.message ?: "",
                ),
            )
        }
    }
}
