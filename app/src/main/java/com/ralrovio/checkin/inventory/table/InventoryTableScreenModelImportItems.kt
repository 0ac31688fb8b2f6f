package com.ralrovio.checkin.inventory.table

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.adcentral.client.model.checkin.BulkInventoryItem
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import dev.icerock.moko.resources.localized

internal suspend fun InventoryTableScreenModel.importItems(
    itemsRequest: List<BulkInventoryItem>,
    bContinue: MutableState<Boolean>
) {
    val processItems = mutableStateOf(itemsRequest.drop(0))
    // Upload in batches of 100 until all items are sent or the import is stopped
    do {
        val inventoryPackage = processItems.value.take(100)
        // The loop ends when bContinue is cleared or no items remain; 250 items go as 100, 100,
        // then 50.
        if (bContinue.value && inventoryPackage.isNotEmpty()) {
            inventoryRepository.bulkCreateInventoryItems(inventoryPackage)
            processItems.value = processItems.value.drop(100)
        } else {
            // This also leaves bContinue false for the caller.
            bContinue.value = false
        }
    } while (bContinue.value)

    // This reports success even when the import was stopped early; a failed upload throws before
    // reaching it.
    eventsMutableFlow.emit(
        InventoryTableScreenModel.Events.Notification(
            MR.strings.import_successful_yes.localized(),
            MR.strings.import_completed.localized(),
            NotificationType.SUCCESS
        )
    )
    onImportEnds()
    // The list reloads from page 0: imported items may sort before the rows already shown.
    onSearchInventoryItems(state.value.queryInventoryItems)
}
