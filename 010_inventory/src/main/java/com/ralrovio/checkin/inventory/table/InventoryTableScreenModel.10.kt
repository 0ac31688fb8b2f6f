package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope

import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CheckinInventoryPartTypes
import com.adcentral.client.model.checkin.toDisplayName
import com.adcentral.client.model.device.toDeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.coroutines.launchDefault

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

class InventoryTableScreenModel(
    private val inventoryRepository: InventoryRepository
) : StateScreenModel<InventoryTableScreenModel.State>(
    State()
) {

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    private fun fetchDeviceModelsData() {
        screenModelScope.launchDefault {
            // Each failure clears isRestoredFromProperties and emits one error notification.
            suspend fun showError() {
                mutableState.update {
                    it.copy(
                        isRestoredFromProperties = false
                    )
                }
                eventsMutableFlow.emit(
                    Events.Notification(
                        textMessage = MR.strings.unexpected_error.localized(),
                        "",
                        NotificationType.ERROR
                    )
                )
            }
            try {
                // Device type labels become enum-style keys first, for example "Smart Watch"
                // becomes "SMART_WATCH".
                val itemsDeviceModel = inventoryRepository.getDeviceModels(
                    storeId = state.value.store.id,
                    queryText = state.value.query,
                    deviceTypes = state.value.selectedDeviceType.orEmpty().map { deviceType ->
                        toDeviceTypes(deviceType.uppercase().replace(" ", "_"))
                    },
                    brands = state.value.selectedBrands.orEmpty(),
                    limit = state.value.modelsLimit,
                    offset = state.value.modelsOffset
                )

                // An empty page means there is nothing more to load
                if (itemsDeviceModel.deviceModels.isEmpty()) {
                    // Returning here also skips the other-device lookup below.
                    mutableState.update { inventoryState ->
                        inventoryState.copy(
                            hasMoreModels = false
                        )
                    }
                    return@launchDefault
                }

                // A page whose models are all already held is not appended again, so the offset
                // does not advance for it.
                if (!state.value.allModels.containsAll(itemsDeviceModel.deviceModels)) {
                    val allModels = state.value.allModels + itemsDeviceModel.deviceModels
                    val allModelNames = allModels.map { it.name }.distinct()
                    val total = itemsDeviceModel.total
                    // The offset moves by the page size, for example offset 20 plus a page of 10
                    // gives 30; the count shown is the server total, not the list size.
                    mutableState.update { stateModel ->
                        stateModel.copy(
                            isRestoredFromProperties = false,
                            modelsOffset = state.value.modelsOffset + itemsDeviceModel.deviceModels.size,
                            allModels = allModels,
                            allModelNames = allModelNames,
                            allModelsCount = total
                        )
                    }
                    // When every model is selected, newly loaded model names join the search, and
                    // items reload from offset 0.
                    if (state.value.checkedAllModels) {
                        mutableState.update { stateModel ->
                            stateModel.copy(
                                checkedAllModels = true,
                                searchModelNames = allModelNames,
                                itemsOffset = 0,
                            )
                        }
                        fetchInventoryItemsData(storeId = state.value.store.id)
                    }
                }
            } catch (_: Exception) {
                showError()
                // Returning after a failed model fetch skips the other-device lookup, so only one
                // error is shown.
                return@launchDefault
            }

            try {
                val itemsOtherDevice = inventoryRepository.findOtherDeviceType(state.value.store.id)
                mutableState.update { stateModel ->
                    stateModel.copy(
                        isRestoredFromProperties = false,
                        otherDeviceType = itemsOtherDevice.map { item -> item.deviceName },
                    )
                }
            } catch (_: Exception) {
                showError()
            }
        }
    }

    private fun getCategoryFirstItem(): String {
        // first() throws if the selected category's list is empty; any other category gives "".
        return when (state.value.selectedCategory) {
            CheckinInventoryCategories.PARTS -> {
                state.value.partsList.first().toDisplayName()
            }

            CheckinInventoryCategories.ACCESSORIES -> {
                state.value.accessoriesList.first().toDisplayName()
            }

            CheckinInventoryCategories.SERVICES -> {
                state.value.servicesList.first().toDisplayName()
            }

            else -> ""
        }
    }

    private fun getPartTypes(): List<CheckinInventoryPartTypes> {
        return when (state.value.selectedCategory) {
            CheckinInventoryCategories.PARTS -> {
                state.value.partsList
            }

            CheckinInventoryCategories.ACCESSORIES -> {
                state.value.accessoriesList
            }

            CheckinInventoryCategories.SERVICES -> {
                state.value.servicesList
            }

            else -> {
                // Categories without a part list give no part types.
                emptyList()
            }
        }
    }

    private fun clearCsvFile() {
        screenModelScope.launchDefault {
            inventoryRepository.removeFilePath()
        }
    }

}
