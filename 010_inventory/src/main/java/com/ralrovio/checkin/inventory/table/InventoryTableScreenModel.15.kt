package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.device.toDeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.presentation.device.InventoryReportPresentation
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.pdf.Pdf
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

class InventoryTableScreenModel internal constructor(
    private val inventoryRepository: InventoryRepository,
    private val eventsMutableFlow: MutableSharedFlow<InventoryTableScreenModel.Events>,
) : StateScreenModel<InventoryTableScreenModel.State>(InventoryTableScreenModel.State()) {
    /**
     * Collects every page for the current filters. Any exception returns an empty list, which
     * drops pages already fetched.
     */
    private suspend fun findAllInventoryItems(): List<InventoryItem> = coroutineScope {
        val allItems = mutableListOf<InventoryItem>()
        var offset = 0
        val limit = 100

        try {
            // Keep fetching pages until one comes back smaller than the limit
            var hasMore = true
            while (hasMore) {
                // With no category selected, parts are queried.
                val result = inventoryRepository.findInventoryItemsByStore(
                    "",
                    state.value.store.id,
                    state.value.selectedCategory ?: CheckinInventoryCategories.PARTS,
                    getPartType(),
                    state.value.selectedDeviceType?.map { it.toDeviceTypes() } ?: emptyList(),
                    state.value.selectedBrands ?: emptyList(),
                    state.value.selectedModels ?: emptyList(),
                    offset,
                    limit,
                )

                // Offset grows by the count returned, not by the limit. Pages of 100 and then 37
                // give offset 137, and the loop stops.
                offset += result.items.size
                allItems.addAll(result.items)
                // A full page always triggers one more request, so exactly 100 items cost a second
                // call that returns an empty page.
                hasMore = result.items.size >= limit
            }
        } catch (e: Exception) {
            return@coroutineScope emptyList()
        }

        allItems
    }

    private fun createInventoryReport(inventoryReportInfo: InventoryReportPresentation) {
        // Fixed file name, so each report replaces the previous one in the temp folder.
        val path = Resources.temp + "/Inventory-Report.pdf"
        // The PDF is built on the calling thread. Only the notification is sent from the
        // coroutine. A result of 1 means success, and any other value is reported as an error.
        val result = Pdf.createInventoryReportPDF(Resources.path, path, inventoryReportInfo)
        screenModelScope.launchDefault {
            val notification = Events.Notification(
                if (result == 1) {
                    MR.strings.download_successful_yes.localized()
                } else {
                    MR.strings.download_error.localized()
                },
                if (result == 1) {
                    MR.strings.saved_to_use.localized()
                } else {
                    MR.strings.failed_to_download.localized()
                },
                if (result == 1) {
                    NotificationType.SUCCESS
                } else {
                    NotificationType.ERROR
                },
            )
            eventsMutableFlow.emit(notification)
        }
    }

    /**
     * Other devices, including a selection of only "Other", need just a category and a device
     * type. All other devices also need non-empty brands and models.
     */
    internal fun setAllowAddNewItem() {
        if (state.value.isOtherDevice.not() &&
            !(
                    state.value.selectedDeviceType != null &&
                            state.value.selectedDeviceType!!.size == 1 &&
                            state.value.selectedDeviceType!!.contains("Other")
                    )
        ) {
            if ((state.value.selectedCategory != null) &&
                (state.value.selectedDeviceType != null) &&
                (state.value.selectedBrands != null && state.value.selectedBrands?.isNotEmpty() == true) &&
                (state.value.selectedModels != null && state.value.selectedModels?.isNotEmpty() == true)
            ) {
                if (state.value.isEditMode &&
                    state.value.inventoryItemOnEdition != null
                ) {
                    // Here allowAddNewItem keeps its old value until the lookup finishes, and the
                    // dialog is not cleared.
                    validateMoveInventoryItem(state.value.inventoryItemOnEdition!!.id)
                } else {
                    mutableState.update {
                        it.copy(
                            allowAddNewItem = true,
                        )
                    }
                }
            } else {
                mutableState.update {
                    it.copy(
                        allowAddNewItemDialog = null,
                        allowAddNewItem = false,
                    )
                }
            }
        } else {
            mutableState.update {
                it.copy(
                    allowAddNewItemDialog = null,
                    allowAddNewItem = state.value.selectedCategory != null &&
                        state.value.selectedDeviceType != null,
                )
            }
        }
    }

    /**
     * Allowed only if a selected model is missing from the item. Item [A, B] with selection [B, C]
     * is allowed. Selection [A] or an empty one is not.
     */
    private fun validateMoveInventoryItem(inventoryItemId: Int) {
        screenModelScope.launchDefault {
            val inventoryItemModels = inventoryRepository.findInventoryModelsByItemId(inventoryItemId)
            val selectedModels = state.value.selectedModels ?: emptyList()
            val inventoryItemModelsResult = inventoryItemModels.map { it.model.name }
            val differentModels = selectedModels.filter { it !in inventoryItemModelsResult }
            mutableState.update {
                it.copy(
                    allowAddNewItem = differentModels.isNotEmpty()
                )
            }
        }
    }
}
