package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

class InventoryTableScreenModel(
    private val inventoryRepository: InventoryRepository,
) : StateScreenModel<InventoryTableScreenModel.State>(
    State()
) {
    /**
     * This has no replay or buffer, so an event emitted while nothing collects is dropped.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    fun onUpdateInventoryItem() {
        launchDefault(screenModelScope) {
            // Does nothing when no update is pending.
            if (state.value.updateInventoryItem != null) {
                try {
                    updateInventoryItem()
                    // The edit state is cleared only after updateInventoryItem() returns. If it
                    // throws, the pending update and edit mode stay as they were, and only the
                    // notification is emitted.
                    mutableState.update {
                        it.copy(
                            selectedInventoryItem = null,
                            pageSize = 20,
                            currentPage = 0,
                            inventoryItems = emptyList(),
                            scrollPosition = 0,
                            updateInventoryItem = null,
                            skuError = false,
                            isEditMode = false,
                        )
                    }
                    // The store id is read after the reset, so the refetch starts again from page
                    // 0 with an empty list.
                    fetchInventoryItemsData(state.value.store.id)
                } catch (e: Exception) {
                    eventsMutableFlow.emit(
                        Events.Notification(
                            message = MR.strings.unexpected_error.localized(),
                            error = "",
                            type = NotificationType.ERROR,
                        )
                    )
                }
            }
        }
    }

    fun onDeleteInventoryItem(id: Int) {
        launchDefault(screenModelScope) {
            try {
                inventoryRepository.deleteInventoryItem(id)
                // The page, the total and the list are reset and loading is set, so the refetch
                // rebuilds the table from the first page.
                mutableState.update {
                    it.copy(
                        currentPage = 0,
                        totalItems = 0,
                        inventoryItems = emptyList(),
                        isLoading = true,
                    )
                }
                fetchInventoryItemsData(state.value.store.id)
            } catch (e: Exception) {
                // Failed deletions are ignored
            }
        }
    }

    fun removeItemToCheckedRows(id: Int) {
        // Removing an id that is not checked leaves the set unchanged, but the pending action is
        // still cleared.
        val rows = state.value.checkedRows.minus(listOf(id).toSet())
        mutableState.update {
            it.copy(
                checkedRows = rows,
                checkedRowsAction = null,
            )
        }
    }

    suspend fun verifyItemDuplicated(
        id: Int,
        name: String,
        partType: String? = null,
    ): Boolean = coroutineScope {
        // With no category selected, the check falls back to the first CheckinInventoryCategories
        // entry.
        inventoryRepository.verifyItemDuplicatedForStore(
            id = id,
            storeId = state.value.store.id,
            name = name,
            inventoryCategories = state.value.selectedCategory
                ?: CheckinInventoryCategories.entries.first(),
            selectedOptionName = partType,
        )
    }

    fun setNameError(value: Boolean) {
        if (value) {
            // The state update below does not wait for this emit.
            launchDefault(screenModelScope) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        message = MR.strings.duplicate_name.localized(),
                        error = MR.strings.name_in_inventory.localized(),
                        NotificationType.ERROR,
                    )
                )
            }
        }
        mutableState.update { it.copy(nameError = value) }
        this.setAllowSaveNewItem()
        this.setAllowSaveUpdateItem()
    }

    fun setSkuError(value: Boolean) {
        if (value) {
            launchDefault(screenModelScope) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        message = MR.strings.duplicate_sku.localized(),
                        error = MR.strings.sku_in_inventory.localized(),
                        NotificationType.ERROR,
                    )
                )
            }
        }

        mutableState.update { it.copy(skuError = value) }
        // Only the save flag for the current mode is recomputed, unlike setNameError, which
        // recomputes both.
        if (state.value.isEditMode) this.setAllowSaveUpdateItem() else this.setAllowSaveNewItem()
    }

    suspend fun verifySkuDuplicated(
        sku: String,
    ): Boolean = coroutineScope {
        inventoryRepository.verifySkuDuplicatedForStore(
            storeId = state.value.store.id,
            sku = sku,
        )
    }
}
