package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.MoveInventoryItem
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.update

class InventoryTableScreenModel(
    private val inventoryRepository: InventoryRepository,
) : StateScreenModel<InventoryTableScreenModel.State>(State()) {

    /**
     * Only replaces an existing entry with the same item id; an item not already in the list is
     * not added.
     */
    fun onUpdateMovingItem(item: MoveInventoryItem) {
        val movingItems = state.value.movingItems.map {
            if (it.item.id == item.item.id) {
                item
            } else {
                it
            }
        }

        mutableState.update {
            it.copy(movingItems = movingItems)
        }
    }

    private fun getOtherPartItems(storeId: Int, fetchInventoryItem: Boolean = true) {
        screenModelScope.launchDefault {
            // With no category selected, nothing is loaded and the other-part names keep their old
            // values.
            val selectedCategory = state.value.selectedCategory ?: return@launchDefault

            val mOtherItems = inventoryRepository.getInventoryOtherPartsByStore(
                type = selectedCategory,
                storeId = storeId,
            )

            mutableState.update {
                it.copy(
                    otherItemNames = mOtherItems.map {
                        it.name
                    },
                )
            }

            // The default path loads table rows right after the names, with no edit-mode or
            // selection changes.
            if (fetchInventoryItem) {
                fetchInventoryItemsData(storeId)
            } else {
                // A non-default, non-empty item selection moves to the last other part
                if (state.value.selectedCategoryItem != getCategoryFirstItem() && !state.value.selectedCategoryItem.isNullOrEmpty() && mOtherItems.isNotEmpty()) {
                    mutableState.update {
                        it.copy(selectedCategoryItem = mOtherItems.last().name)
                    }
                }

                // Refetches only when not already in edit mode and no rows are checked; the scroll
                // position is reset first so the new rows start at the top.
                if (!state.value.isEditMode && state.value.checkedRows.isEmpty()) {
                    mutableState.update {
                        it.copy(
                            firstVisibleItemIndex = 0,
                            firstVisibleItemScrollOffset = 0,
                            checkedRows = listOf(),
                            isEditMode = true,
                        )
                    }
                    fetchInventoryItemsData(storeId)
                }
            }
        }
    }
}
