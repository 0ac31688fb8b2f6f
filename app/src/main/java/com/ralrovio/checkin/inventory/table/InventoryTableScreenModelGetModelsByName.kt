/*
 * Looks up DeviceModel records in inventoryRepository for the given names, or the full list when
 * any entry is "all" in any case. Failures emit an error notification and return an empty list.
 */
package com.ralrovio.checkin.inventory.table

import com.adcentral.client.model.device.DeviceModel
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import dev.icerock.moko.resources.localized

internal suspend fun InventoryTableScreenModel.getModelsByName(modelNames: List<String>): List<DeviceModel> {
    return try {
        // An "all" entry selects every model instead of filtering by name
        val selectedAll = modelNames.any { it.lowercase() == "all" }

        // There is no empty-list check here, so an empty modelNames is passed on to
        // findDeviceModelsByName.
        if (selectedAll) inventoryRepository.findDeviceModels()
        else inventoryRepository.findDeviceModelsByName(modelNames)
    } catch (exception: Exception) {
        eventsMutableFlow.emit(
            InventoryTableScreenModel.Events.Notification(
                MR.strings.unexpected_error.localized(),
                "",
                NotificationType.ERROR
            )
        )
        listOf()
    }
}
