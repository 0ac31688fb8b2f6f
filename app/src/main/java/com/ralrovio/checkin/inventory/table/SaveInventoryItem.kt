/*
 * Saves a new inventory item built from the screen model's state. A completeness check comes
 * first. The part type is then split into a known enum value or free text. The repository creates
 * the item with its normalized device types, SKUs, brands and models. Afterwards the part lists or
 * search results are refreshed. On failure the entry is kept and an error notification is emitted;
 * on success the entry and the saving flag are cleared.
 */
package com.ralrovio.checkin.inventory.table

import com.adcentral.client.model.checkin.CheckinInventoryPartTypes
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.toCheckinInventoryPartTypes
import com.adcentral.client.model.device.toDeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import dev.icerock.moko.resources.localized
import kotlinx.coroutines.flow.update

/**
 * Does nothing unless the form is complete; the entered item is cleared only after a successful save.
 */
internal suspend fun InventoryTableScreenModel.saveInventoryItem() {
    // This snapshot is used only for the completeness check; later steps read state.value again
    // each time.
    val data = state.value
    // Device types are always required. If "Other" or a store's own device type is the only one
    // selected, brands and models may be empty; otherwise both must be non-empty.
    val isAllFilled = data.selectedDeviceType?.isNotEmpty() ?: false &&
            (if (data.isOtherDevice || data.selectedDeviceType?.size == 1 && data.selectedDeviceType?.contains("Other") == true) {
                // In this branch, brands and models are not checked at all.
                data.selectedCategory != null &&
                        data.selectedDeviceType?.isNotEmpty() ?: false &&
                        data.newInventoryItem != null
            }
            else {
                data.selectedCategory != null &&
                        data.selectedDeviceType?.isNotEmpty() ?: false &&
                        ((data.selectedBrands?.isNotEmpty() ?: false) &&
                                (data.selectedModels?.isNotEmpty() ?: false)) &&
                        data.newInventoryItem != null
            })
    if (isAllFilled) {
        try {
            // A part type that matches no known entry is saved as free text instead
            val isOtherPartType = !CheckinInventoryPartTypes.entries
                    .any { it.toString() == state.value.newInventoryItem!!.partType
                        .uppercase().replace(" ", "_")}
            // Matching compares the entered text, upper-cased with spaces turned to underscores,
            // against each entry's toString; for example "Back Cover" matches only an entry
            // printing as "BACK_COVER". Exactly one of partItem and otherPartItem ends up
            // non-null.
            val partItem = if (!isOtherPartType) {
                toCheckinInventoryPartTypes(state.value.newInventoryItem!!.partType)
            } else null
            val otherPartItem = if (!isOtherPartType) {
                null
            }
            else state.value.newInventoryItem!!.partType
            // Device type names are normalized the same way before conversion, so "Smart Watch" is
            // passed as "SMART_WATCH". Missing brand or model lists are sent as empty lists.
            inventoryRepository.createInventoryItem(
                item = InventoryItem(
                    0,
                    storeId = state.value.store.id,
                    category = state.value.selectedCategory!!,
                    name = state.value.newInventoryItem!!.name,
                    partType = partItem,
                    otherPartType = otherPartItem,
                    trackInventory = state.value.newInventoryItem!!.trackInventory,
                    onShelf = state.value.newInventoryItem!!.onShelf,
                    inOrders = state.value.newInventoryItem!!.inOrders,
                    unitCost = state.value.newInventoryItem!!.unitCost,
                    sellingPrice = state.value.newInventoryItem!!.sellingPrice,
                    true,
                    taxable = state.value.newInventoryItem!!.taxable
                ),
                deviceTypes = state.value.selectedDeviceType
                    ?.map { toDeviceTypes(it.uppercase().replace(" ", "_")) } ?: emptyList(),
                skus = state.value.newInventoryItem!!.skus,
                brandNames = state.value.selectedBrands ?: emptyList(),
                modelNames = state.value.selectedModels ?: emptyList()
            )
            // Refresh errors are swallowed here, so once the create call has returned, the item is
            // always treated as saved and the entry is cleared.
            try {
                // A part type found in neither list reloads the store's other part items;
                // otherwise the current search query is re-run.
                if (!state.value.partsList.contains(partItem) && !state.value.otherParts.contains(otherPartItem)) {
                    getOtherPartItems(state.value.store.id, false)
                } else {
                    onSearchInventoryItems(state.value.queryInventoryItems)
                    // The view switches to the saved part type only when a category item is
                    // selected and it differs from both that part type and the first category
                    // item.
                    if (state.value.selectedCategoryItem != state.value.newInventoryItem!!.partType) {
                        val firstItem = getCategoryFirstItem()
                        if (state.value.selectedCategoryItem != firstItem && state.value.selectedCategoryItem != null) {
                            onSetCategoryItem(state.value.newInventoryItem!!.partType)
                        }
                    }
                }
            } catch (_: Exception) {}
        } catch (_: Exception) {
            // The entered item is kept so the save can be retried, and the failure is reported.
            mutableState.update { it.copy(saving = false) }
            eventsMutableFlow.emit(InventoryTableScreenModel.Events.Notification(MR.strings.unexpected_error.localized(), "", NotificationType.ERROR))
            return
        }
        // This reset runs only when the create call succeeds.
        mutableState.update {
            // Clearing newInventoryItem makes later calls do nothing until a new item is entered.
            it.copy(
                newInventoryItem = null,
                saving = false
            )
        }
    }}
