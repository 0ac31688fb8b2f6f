package com.ralrovio.checkin.inventory.table

import androidx.compose.runtime.internal.StabilityInferred
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.MoveInventoryItem
import com.adcentral.client.model.checkin.toCheckinInventoryCategories
import com.adcentral.client.model.device.toDeviceTypes
import com.ralrovio.checkin.model.inventory.InventoryItemViewModel
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

@StabilityInferred(parameters = 0)
class InventoryTableScreenModel : StateScreenModel<InventoryTableScreenModel.State>(
    initialState = State()
) {

    /**
     * Throws ClassCastException if CheckInApp.repository is any other implementation than
     * RealCheckinRepository.
     */
    private val inventoryRepository: InventoryRepository = (CheckInApp.repository as RealCheckinRepository)
        .inventoryRepository

    /**
     * SharedFlow for emitting events to the View.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    suspend fun getInventoryItemById(id: Int): InventoryItem {
        return coroutineScope {
            inventoryRepository.findInventoryItemById(id)
        }
    }

    fun onSetCategory(value: CheckinInventoryCategories) {
        // A new category resets the type, device, brand and model selections
        mutableState.update { _state ->
            _state.copy(
                category = value,
                selectedPartType = null,
                selectedDeviceType = null,
                selectedBrands = null,
                selectedModels = null,
                otherPartItems = emptyList()
            )
        }
        // Runs after the reset above, so it reads the current store id with the new category
        // already set.
        getOtherPartItems(
            state.value.store.id,
            false
        )

        setAllowAddNewItem()

        // The new-item category follows the selection only while not editing and no rows are
        // checked.
        if (!state.value.isEditMode &&
            state.value.checkedRows.isEmpty()
        ) {
            mutableState.update { it.copy(newItemCategory = value) }
        } else if (state.value.isEditMode) {
            mutableState.update {
                // In edit mode the part type is cleared, because it was chosen under the previous
                // category, and isCategoryChanged is flagged.
                it.copy(
                    updateInventoryItem = state.value.updateInventoryItem?.copy(partType = ""),
                    isCategoryChanged = true,
                )
            }
            setAllowSaveNewItem()
        }
    }


    fun onSetDeviceType(
        types: List<String>
    ) {
        mutableState.update { _state ->
            _state.copy(
                selectedDeviceType = types
            )
        }

        // Brands are loaded only when "Other" is not among the selected types; the old brand list
        // then stays in state.
        if (!types.contains("Other"))
            getBrands(types)

        setAllowAddNewItem()
        if (!state.value.isEditMode &&
            state.value.checkedRows.isEmpty()
        ) {
            onSearchModels("")
            onSearchInventoryItems(state.value.queryInventoryItems)
        }
    }

    fun onSetBrand(
        items: List<String>
    ) {
        mutableState.update { _state ->
            _state.copy(
                selectedBrands = items,
                selectedModels = null
            )
        }
        setAllowAddNewItem()
        // Models are searched with an empty query after the model selection is cleared.
        searchModels("")

        setDisabledDeviceTypes()
        if (!state.value.isEditMode &&
            state.value.checkedRows.isEmpty()
        ) {
            onSearchInventoryItems(state.value.queryInventoryItems)
        }
    }

    fun onSetModels(items: List<String>) {
        mutableState.update {
            it.copy(
                selectedModels = items,
                modelsError = false
            )
        }
        setAllowAddNewItem()
        if (!state.value.isEditMode &&
            state.value.checkedRows.isEmpty()
        ) {
            onSearchInventoryItems(state.value.queryInventoryItems)
        }
    }

    fun setEditingRow(item: InventoryItemViewModel) {
        mutableState.update {
            it.copy(
                editingField = null,
                editingRowId = item.id,
                updateInventoryItem = item
            )
        }
    }


    fun onSetUpdateItem(item: InventoryItemViewModel) {
        mutableState.update {
            it.copy(
                updateInventoryItem = item,
            )
        }
        setAllowSaveUpdateItem()
    }

    fun onCloseQuickInventory() {
        mutableState.update {
            it.copy(
                updateInventoryItem = null,
                quickInventoryOpen = false
            )
        }
        // MutableSharedFlow() has no replay or buffer, so an event emitted while nothing collects
        // is dropped.
        screenModelScope.launchDefault {
            eventsMutableFlow.emit(Events.CloseQuickInventory)
        }
    }

    fun onUpdateQuickInventoryItem() {
        screenModelScope.launchDefault {
            if (state.value.updateInventoryItem != null) {
                val items = arrayListOf<MoveInventoryItem>()
                // The !! calls require device types, brands and models to be selected. After
                // onSetCategory all three are null until chosen again, so the launched coroutine
                // throws NullPointerException.
                items.add(
                    MoveInventoryItem(
                        category = state.value.updateInventoryItem!!.category.toCheckinInventoryCategories(),
                        partType = state.value.updateInventoryItem!!.partType,
                        deviceType = state.value.selectedDeviceType!!.map { it.toDeviceTypes() },
                        brands = state.value.selectedBrands!!,
                        models = state.value.selectedModels!!,
                        inventoryItem = toInventoryItem(state.value.updateInventoryItem!!)
                    )
                )
                mutableState.update {
                    it.copy(moveItems = items)
                }

                // The update item, open sheet and move list are cleared only when moveItems()
                // returns true. Otherwise they stay, so the user can retry.
                if (moveItems()) {
                    mutableState.update { _state ->
                        _state.copy(
                            updateInventoryItem = null,
                            quickInventoryOpen = false,
                            moveItems = emptyList(), // clear the list of moveItems
                        )
                    }
                    eventsMutableFlow.emit(Events.SuccessQuickInventory)
                }
            }
        }
    }
}
