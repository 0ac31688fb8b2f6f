package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.core.Store
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

class InventoryTableScreenModel(
    store: Store,
    private val inventoryRepository: InventoryRepository
) : StateScreenModel<InventoryTableScreenModel.State>(State(store)) {

    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    init {
        // Loads brands and their configurations, then the store's other items, device models and inventory
        launchDefault(screenModelScope) {
            // Any failure here only clears loading, so brands and configurations keep their
            // initial state values.
            try {
                val brands = inventoryRepository.findDeviceBrands()
                val brandConfigurations = inventoryRepository.findDeviceBrandsConfiguration()
                getOtherPartItems(state.value.store.id)
                fetchDeviceModelsData()
                // This search clears the item list and starts its own fetch, so loading may turn
                // false below before the items arrive.
                onSearchInventoryItems(state.value.queryInventoryItems)
                mutableState.update {
                    it.copy(
                        loading = false,
                        deviceBrands = brands,
                        brands = brands.map { brand -> brand.name },
                        brandConfigurations = brandConfigurations,
                    )
                }
            } catch (e: Exception) {
                mutableState.update {
                    it.copy(loading = false)
                }
            }
        }
        clearCsvFile()
    }

    fun onSearchInventoryItems(query: String) {
        // Paging and totals reset with each new query so results start from page 0 and never
        // append to the previous query's items.
        mutableState.update {
            it.copy(
                queryInventoryItems = query,
                inventoryItems = mutableListOf(),
                inventoryItemsNextPage = 0,
                inventoryItemsTotal = 0,
                loadingInventoryItems = true,
            )
        }
        launchDefault(screenModelScope) {
            fetchInventoryItemsData(state.value.store.id)
        }
    }

    fun onSetCheckAll(value: Boolean) {
        // Both branches below set loading back to false.
        mutableState.update { it.copy(loading = true, checkAll = value) }
        if (value) {
            // Selects the ids of the items currently loaded
            launchDefault(screenModelScope) {
                try {
                    // This is a snapshot: items loaded by later pages are not added to the
                    // selection.
                    val itemsIds = state.value.inventoryItems.map { it.id }
                    mutableState.update {
                        it.copy(loading = false, checkAllItems = itemsIds)
                    }
                } catch (e: Exception) {
                    mutableState.update {
                        it.copy(loading = false, checkAllItems = emptyList())
                    }
                }
            }
        } else {
            mutableState.update { it.copy(loading = false, checkAllItems = emptyList()) }
        }
    }

    fun onRefresh() {
        // A refresh repeats the current query and reloads from page 0.
        onSearchInventoryItems(state.value.queryInventoryItems)
    }

    fun onShowDownloadDialog(value: Boolean) {
        mutableState.update { it.copy(showDownloadDialog = value) }
    }

    fun setTemplateFileName(value: String) {
        mutableState.update { it.copy(templateFileName = value) }
    }

    fun onShowDownloadPdfDialog(value: Boolean) {
        mutableState.update { it.copy(showDownloadPdfDialog = value) }
    }
}
