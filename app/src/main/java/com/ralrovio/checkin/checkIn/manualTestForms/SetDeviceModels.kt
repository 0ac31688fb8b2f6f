/*
 * Loads the device models for a device type and brand and can preselect one model by name. iPhone
 * and Android types are queried as SMARTPHONE. On failure an Error output is emitted and
 * component.data is left unchanged. On success, a model whose name matches modelName exactly
 * becomes the selected model and its colors go to the model. Both model lists are then stored.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.server.model.device.DeviceBrand
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FindDeviceModelsResult

internal suspend fun setDeviceModels(
    device: DeviceTypes,
    component: CheckInManualTestFormComponentImpl,
    brand: DeviceBrand,
    modelName: String?,
    model: CheckInManualTestFormComponentImplModel
) {
    val type = DeviceTypes.getValue(device)
    // Types are compared through DeviceTypes.getValue, so IPHONE and ANDROID both map to
    // SMARTPHONE, and any other type is passed on as given.
    val deviceTypes = if (type == DeviceTypes.getValue(DeviceTypes.IPHONE) ||
        type == DeviceTypes.getValue(DeviceTypes.ANDROID)
    ) {
        DeviceTypes.SMARTPHONE
    } else {
        device
    }
    val res = component.checkInRepository.findDeviceModels(deviceTypes, brand.id)
    when (res) {
        is FindDeviceModelsResult.Error -> {
            component.output(
                CheckInManualTestFormComponent.Output.Error(
                    MR.strings.unexpected_error.localized(),
                    res.data?.message ?: ""
                )
            )
        }

        is FindDeviceModelsResult.Success -> {
            // A null name, or a name with no exact match, leaves the selected model and colors
            // untouched, but the lists below are still filled.
            if (modelName != null) {
                val deviceModel = res.models.find { it.name == modelName }
                if (deviceModel != null) {
                    component.data =
                        component.data.copy(
                            deviceManualTestDetail = component.data.deviceManualTestDetail.copy(
                                deviceModel = deviceModel.name,
                                deviceColor = "isFakeColor"
                            )
                        )
                    // Each color string becomes a StringItem that uses the same text for both
                    // fields.
                    model.setDeviceColors(deviceModel.colors.map { StringItem(it, it) })
                }
            }
            // deviceModels gets a copy sorted by name, while deviceFilterModels keeps the order
            // the repository returned.
            component.data = component.data.copy(
                deviceModels = res.models.sortedBy { it.name },
                deviceFilterModels = res.models
            )
        }
    }
}
