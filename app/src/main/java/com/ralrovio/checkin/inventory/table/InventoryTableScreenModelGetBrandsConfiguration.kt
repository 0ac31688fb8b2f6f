/*
 * Fetches brand configurations for the given ids from inventoryRepository. An empty id list
 * returns an empty list without a call, and any exception becomes an error notification on
 * eventsMutableFlow plus an empty result.
 */
package com.ralrovio.checkin.inventory.table

import com.adcentral.client.model.checkin.DeviceBrandConfiguration
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import dev.icerock.moko.resources.localized

internal suspend fun InventoryTableScreenModel.getBrandsConfiguration(brandIds: List<Int>): List<DeviceBrandConfiguration> {
    return try {
        if (brandIds.isEmpty()) return listOf()

        inventoryRepository.findDeviceBrandsConfigurationByIds(brandIds)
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
