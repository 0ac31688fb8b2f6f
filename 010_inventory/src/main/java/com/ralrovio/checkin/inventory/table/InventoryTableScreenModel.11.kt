package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CheckinInventoryPartTypes
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.toCheckinInventoryCategories
import com.adcentral.client.model.checkin.toCheckinInventoryPartTypes
import com.adcentral.client.model.device.toDeviceTypes
import com.ralrovio.checkin.model.inventory.InventoryItemViewModel
import com.ralrovio.checkin.model.inventory.toInventoryItemViewModel
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

/**
 * Holds the paged inventory list and its summary totals, and grows the list one page at a time.
 */
class InventoryTableScreenModel(
    private val inventoryRepository: InventoryRepository
) : StateScreenModel<InventoryTableScreenModel.State>(State()) {

    // Returns true when the fetched page contained items.
    private suspend fun fetchInventoryItemsData(storeId: Int): Boolean = coroutineScope {
        try {
            val result = inventoryRepository.findInventoryItemsByStore(
                storeId = storeId,
                category = state.value.selectedCategory ?: CheckinInventoryCategories.PARTS,
                partType = getPartType(),
                deviceTypes = state.value.selectedDeviceType?.map { it.trim().replace(" ", "_").uppercase().toDeviceTypes() } ?: emptyList(),
                brands = state.value.selectedBrands ?: emptyList(),
                models = state.value.selectedModels ?: emptyList(),
                limit = state.value.queryInventoryLimit,
                offset = state.value.queryInventoryOffset,
                filterQuery = state.value.queryInventoryItems
            )
            if (result.items.isNotEmpty()) {
                val viewModels = result.items.map { it.toInventoryItemViewModel() }

                // When every fetched item is already listed, neither the offset nor the totals
                // change, yet the call still reports true.
                if (!state.value.inventoryItems.containsAll(viewModels)) {
                    val list = state.value.inventoryItems + viewModels
                    val summary = result.countSummary
                    mutableState.update {
                        it.copy(
                            inventoryItems = list.distinct(),
                            queryInventoryOffset = state.value.queryInventoryOffset + result.items.size,
                            totalInventoryItems = summary.totalItems,
                            totalInOrders = summary.totalInOrders,
                            totalOnShelf = summary.totalOnShelf,
                            avgUnitCost = summary.averageUnitCost,
                            avgSellingPrice = summary.averageSellingPrice
                        )
                    }

                    // While select-all is on, ids from each new page are added to the checked rows
                    // too.
                    if (state.value.allChecked) {
                        mutableState.update {
                            it.copy(
                                checkedRows = result.items.map { item -> item.id } + state.value.checkedRows
                            )
                        }
                    }
                }
                true
            } else {
                // An empty page still refreshes the totals and ends paging.
                val summary = result.countSummary
                mutableState.update {
                    it.copy(
                        totalInventoryItems = summary.totalItems,
                        totalInOrders = summary.totalInOrders,
                        totalOnShelf = summary.totalOnShelf,
                        avgUnitCost = summary.averageUnitCost,
                        avgSellingPrice = summary.averageSellingPrice,
                        hasMoreInventoryItems = false
                    )
                }
                false
            }
        } catch (e: Exception) {
            // Any failure leaves the state untouched, including the more-items flag.
            false
        }
    }

    fun InventoryItemViewModel.toInventoryItem(): InventoryItem {
        // A part type matching no enum entry name after the same normalisation is kept as
        // customPartType, so exactly one of the two fields is set.
        val isNonCheckinPartType = CheckinInventoryPartTypes.entries.none {
            it.toString() == partType.uppercase().replace(" ", "_")
        }

        return InventoryItem(
            id = id,
            storeId = storeId,
            category = category.toCheckinInventoryCategories(),
            name = name,
            partType = if (isNonCheckinPartType) null else partType.toCheckinInventoryPartTypes(),
            customPartType = if (isNonCheckinPartType) partType else null,
            trackInventory = trackInventory,
            onShelf = onShelf,
            inOrders = inOrders,
            unitCost = unitCost,
            sellingPrice = sellingPrice,
            active = true,
            taxable = taxable,
            skus = skus
        )
    }

}
