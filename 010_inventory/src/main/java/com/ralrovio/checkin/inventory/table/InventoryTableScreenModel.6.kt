package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.MoveInventoryItem
import com.adcentral.client.model.device.toDeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.inventory.InventoryItemViewModel
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update
import java.util.Locale

class InventoryTableScreenModel() : StateScreenModel<InventoryTableScreenModel.State>(
    initialState = State(),
) {
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    fun setOtherDevice(value: Boolean) {
        mutableState.update {
            // Switching to or from an "other" device drops the chosen device type.
            it.copy(selectedDeviceType = null, isOtherItemDevice = value)
        }
    }

    fun onSaveOtherField(value: String) {
        screenModelScope.launchDefault { saveOtherFieldBlock(value) }
    }

    fun onSelectAll(value: Boolean) {
        if (value) {
            screenModelScope.launchDefault {
                try {
                    mutableState.update {
                        it.copy(selectedModels = it.models, isSelectAll = true)
                    }
                    setAllowAddNewItem()
                    // More items are fetched only outside edit mode and when no rows are checked.
                    if (!state.value.isEditMode && state.value.checkedRows.isEmpty()) {
                        onFetchMoreItems()
                    }
                } catch (e: Exception) {
                    // Any failure while selecting all shows a generic error with an empty message.
                    eventsMutableFlow.emit(
                        Events.Notification(
                            title = MR.strings.unexpected_error.localized(),
                            message = "",
                            type = NotificationType.ERROR,
                        ),
                    )
                }
            }
        } else {
            mutableState.update { it.copy(selectedModels = listOf(), isSelectAll = false) }
        }
    }

    /**
     * Requires a non-empty categoriesList, because first() throws on an empty list.
     */
    fun onReset() {
        mutableState.update {
            it.copy(
                currentPage = 0,
                selectedCategory = state.value.categoriesList.first(),
                originalCategory = state.value.categoriesList.first(),
                selectedDeviceType = null,
                selectedBrands = null,
                selectedModels = null,
                newInventoryItem = null,
                checkedRows = listOf(),
                isOtherItemDevice = false,
                otherItemDevice = "",
                updateInventoryItem = null,
                isEditMode = false,
                isSelectAll = false,
            )
        }
        getBrands(null)
        // This runs after the state update, so it reads the store id from the reset state.
        getOtherPartItems(state.value.store.id)
        setAllowAddNewItem()
        onSearchModels("")
        onSearchInventoryItems("")
    }

    fun onFetchMoreModels() {
        if (state.value.allowFetchMoreModels) fetchDeviceModelsData()
    }

    fun onAddNewItem() {
        // Only one pending new item exists at a time; repeated calls keep the existing one.
        if (state.value.newInventoryItem == null) {
            // Parts and accessories default to taxable; every other category, including null,
            // defaults to not taxable.
            val taxable = when (state.value.selectedCategory) {
                CheckinInventoryCategories.PARTS -> true
                CheckinInventoryCategories.ACCESSORIES -> true
                else -> false
            }

            mutableState.update {
                it.copy(newInventoryItem = InventoryItemViewModel(isTaxable = taxable))
            }
        }
    }

    fun onMoveItems() {
        val movingItems = mutableListOf<MoveInventoryItem>()

        if (state.value.isEditMode) {
            // Edit mode moves only the single item being edited, and only when every selection is
            // set; otherwise movingItems stays empty.
            if (state.value.updateInventoryItem != null &&
                state.value.selectedCategory != null &&
                state.value.selectedDeviceType != null &&
                state.value.selectedBrands != null &&
                state.value.selectedModels != null
            ) {
                val updateItem = state.value.updateInventoryItem!!
                val item = updateItem.toInventoryItem()
                val category = state.value.selectedCategory!!
                // The part type comes from the item itself, not from the current selection.
                val partType = updateItem.partType
                val deviceTypes = state.value.selectedDeviceType!!.map { it.toDeviceTypes() }
                val brands = state.value.selectedBrands!!
                val models = state.value.selectedModels!!

                movingItems.add(MoveInventoryItem(category, partType, deviceTypes, brands, models, item))
            }
        } else {
            // Non-edit mode moves every checked row with the same category, device types, brands
            // and models; if any of these is null, nothing is collected.
            state.value.checkedRows.forEach { rowId ->
                if (state.value.selectedCategory != null &&
                    state.value.selectedDeviceType != null &&
                    state.value.selectedBrands != null &&
                    state.value.selectedModels != null
                ) {
                    // A checked row whose id is no longer among the loaded inventoryItems is
                    // skipped silently, so fewer items than checked rows can be moved.
                    val updateItem = state.value.inventoryItems.firstOrNull { it.id == rowId }
                    if (updateItem != null) {
                        val item = updateItem.toInventoryItem()
                        val category = state.value.selectedCategory!!
                        val partType = updateItem.partType
                        val deviceTypes = state.value.selectedDeviceType!!.map { it.toDeviceTypes() }
                        val brands = state.value.selectedBrands!!
                        val models = state.value.selectedModels!!

                        movingItems.add(MoveInventoryItem(category, partType, deviceTypes, brands, models, item))
                    }
                }
            }
        }
        // The list is stored even when empty, because both the immediate move and the alert dialog
        // path read it from state.
        mutableState.update {
            it.copy(
                movingItems = movingItems,
            )
        }
        // Same category: move right away, otherwise show the alert dialog first
        if (state.value.originalCategory == state.value.selectedCategory) {
            screenModelScope.launchDefault {
                val movingItemsResult = moveItems()

                if (movingItemsResult) {
                    onSearchInventoryItems(state.value.queryInventoryItems)
                    // The count is read before the next update clears movingItems, so the
                    // notification reports how many were moved rather than zero.
                    val movedItemsCount = state.value.movingItems.size
                    mutableState.update {
                        it.copy(currentPage = 0, isEditMode = false, movingItems = listOf())
                    }

                    eventsMutableFlow.emit(
                        Events.Notification(
                            title = MR.strings.migration_successful.localized(),
                            message = MR.plurals.your_inventory_items_migrated.localized(
                                Locale.getDefault(),
                                movedItemsCount,
                                movedItemsCount,
                            ),
                            type = NotificationType.SUCCESS,
                        ),
                    )
                }
            }
        } else {
            mutableState.update {
                it.copy(
                    showAlertDialog = true,
                )
            }
        }
    }
}
