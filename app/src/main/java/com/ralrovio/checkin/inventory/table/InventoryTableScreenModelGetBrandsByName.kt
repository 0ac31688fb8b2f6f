/*
 * Looks up DeviceBrand records in inventoryRepository for the given names, switching to the full
 * brand list when an "all" entry appears in any letter case. Any exception is turned into an error
 * notification on eventsMutableFlow, and the function then returns an empty list.
 */
package com.ralrovio.checkin.inventory.table

import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import dev.icerock.moko.resources.localized

internal suspend fun InventoryTableScreenModel.getBrandsByName(brandNames: List<String>): List<DeviceBrand> {
    return try {
        // An empty name list returns here, before any repository call.
        if (brandNames.isEmpty()) return listOf()

        // An "all" entry selects every brand instead of filtering by name
        val selectedAll = brandNames.any { it.lowercase() == "all" }

        if (selectedAll) inventoryRepository.findDeviceBrands()
        else inventoryRepository.findDeviceBrandsByName(brandNames)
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
