package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.inventory.InventoryItemViewModel
import com.ralrovio.checkin.model.inventory.toInventoryItemViewModel
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.coroutines.launchDefault
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

class InventoryTableScreenModel(
    private val inventoryRepository: InventoryRepository,
) : StateScreenModel<InventoryTableScreenModel.State>(State()) {

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, and emit
     * suspends until every active collector has taken it.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    fun setIsOtherPart(value: Boolean) {
        mutableState.update { it.copy(isOtherPart = value) }
    }

    fun addItemToCheckedRows(id: Int) {
        // The new id goes to the front of the list. The header counts as all checked once the
        // number of checked ids equals the number of loaded items, for example 3 of 3.
        val items = listOf(id) + state.value.checkedRows

        mutableState.update {
            it.copy(
                checkedRows = items,
                allRowsChecked = items.size == state.value.inventoryItems.size
            )
        }
    }

    fun updateTrackInventoryInventoryItem(id: Int, trackInventory: Boolean) {
        screenModelScope.launchDefault {
            // An unknown id ends the job without touching the repository or the state.
            val inventoryItem = inventoryRepository.findInventoryItemById(id) ?: return@launchDefault
            val updatedInventoryItem = inventoryItem.copy(
                trackInventory = trackInventory
            )

            // The stored item is saved before the visible list changes. Only the row with this id
            // is replaced, and row order stays the same.
            inventoryRepository.updateInventoryItem(updatedInventoryItem)
            val items = state.value.inventoryItems.mapNotNull {
                if (it.id == id) {
                    updatedInventoryItem.toInventoryItemViewModel()
                } else {
                    it
                }
            }

            mutableState.update {
                it.copy(
                    inventoryItems = items
                )
            }
        }
    }

    fun onClearCsvData() {
        mutableState.update {
            it.copy(
                importInventoryItems = emptyList(),
                csvFileName = null,
                isCsvUploaded = false,
                csvData = "",
                showRawData = false
            )
        }
        clearCsvFile()
    }

    fun updateTaxableInventoryItem(id: Int, taxable: Boolean) {
        screenModelScope.launchDefault {
            try {
                val updatedInventoryItem = inventoryRepository.updateTaxableInventoryItem(id, taxable)

                val items = mutableListOf<InventoryItemViewModel>()
                val updateInventoryItem = state.value.updateInventoryItem
                updatedInventoryItem?.let { updateTaxableInventoryItem ->
                    state.value.inventoryItems.forEach { inventoryItemViewModel ->
                        if (inventoryItemViewModel.id == updateInventoryItem?.id) {
                            items.add(updateTaxableInventoryItem.toInventoryItemViewModel())
                        } else {
                            items.add(inventoryItemViewModel)
                        }
                    }
                }

                mutableState.update {
                    it.copy(
                        inventoryItems = items
                    )
                }
            } catch (ex: Exception) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.unexpected_error.localized(),
                        message = "",
                        type = NotificationType.ERROR
                    )
                )
            }
        }
    }

    fun removeInventoryItem(rowId: Int) {
        // Removing the last row sets hasImportInventoryItems to false.
        val filterInventoryItems = state.value.importInventoryItems.filter { it.rowId != rowId }
        mutableState.update {
            it.copy(
                importInventoryItems = filterInventoryItems,
                hasImportInventoryItems = filterInventoryItems.isNotEmpty()
            )
        }
    }

    fun onImportData() {
        screenModelScope.launchDefault {
            importData()
        }
    }

    fun onCloseMigrationCategoryModal() {
        mutableState.update { it.copy(isMigrationCategoryModalOpen = false) }
    }

    fun onSaveMigrationCategoryId() {
        screenModelScope.launchDefault {
            val result = moveItems()
            // If the move fails, nothing is refreshed and the modal stays open.
            if (!result) return@launchDefault

            onSearchInventoryItems(state.value.queryInventoryItems)

            // The count is passed twice, once to pick the plural form and once as the number
            // shown.
            val quantity = state.value.movingItems.size

            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.migration_successful.localized(),
                    message = MR.plurals.your_inventory_items_migrated.localized(
                        Locale.getDefault(),
                        quantity,
                        quantity
                    ),
                    type = NotificationType.SUCCESS
                )
            )

            // The ids are reset to 0 and the modal is closed only after the success notification
            // has been emitted.
            mutableState.update {
                it.copy(
                    selectedCategory = state.value.selectedCategory,
                    migrationCategoryId = 0,
                    migrationSubcategoryId = 0,
                    isMovingItems = false,
                    isMigrationCategoryModalOpen = false
                )
            }
        }
    }
}
