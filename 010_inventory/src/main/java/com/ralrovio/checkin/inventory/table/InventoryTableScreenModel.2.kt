package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.exportCsv
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.inventory.InventoryItemViewModel
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.csv.Csv
import java.io.File
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update
import cafe.adriel.voyager.core.model.StateScreenModel

class InventoryTableScreenModel(
    private val inventoryRepository: InventoryRepository,
    private val eventsMutableFlow: MutableSharedFlow<Events>
) : StateScreenModel<InventoryTableScreenModel.State>(State()) {

    fun showImportModal(value: Boolean) {
        if (value) {
            // The SKU list loads in the background and lands after the modal is already shown; it
            // is only refreshed when the modal opens.
            launchDefault(screenModelScope) {
                val skus = inventoryRepository.findSkusByStore(state.value.store.id)
                mutableState.update { it.copy(skus = skus) }
            }
        }
        onClearCsvData()
        mutableState.update { it.copy(showImportModal = value) }
    }

    fun onSetCategoryItem(value: String) {
        mutableState.update { it.copy(categoryItem = value) }
        // Re-runs the current query so the new category applies to the list straight away.
        onSearchInventoryItems(state.value.queryInventoryItems)
    }

    fun onSaveInventoryItem() {
        // isSaving is set before the coroutine starts, so the flag is already true by the time the
        // save runs.
        mutableState.update { it.copy(isSaving = true) }
        launchDefault(screenModelScope) { saveInventoryItem() }
    }

    fun onCancelNewItem() {
        mutableState.update { it.copy(newItem = null, isNewItem = false) }
    }

    fun onFetchMoreItems() {
        if (state.value.allowFetchMoreInventoryItems) {
            launchDefault(screenModelScope) {
                fetchInventoryItemsData(state.value.store.id)
            }
        }
    }


    fun onSetNewItem(item: InventoryItemViewModel) {
        mutableState.update { it.copy(newItem = item) }
        setAllowSaveNewItem()
    }

    fun setMode(value: Boolean) {
        if (value) {
            // Entering bulk mode clears every selection; leaving it keeps them.
            onSetCheckAll(false)
        }
        mutableState.update { it.copy(isBulkMode = value) }
    }

    fun onImportCsv(list: List<List<String>>?) {
        launchDefault(screenModelScope) {
            processDataFile(list)
        }
    }

    fun onOpenImportDialog(value: Boolean) {
        mutableState.update { it.copy(showImportDialog = value) }
    }

    fun onDownloadDeviceModels(destinationPath: String){
        val csvData = buildList {
            // Models whose brandId matches no loaded brand are left out of the CSV.
            state.value.allModels.forEach { model ->
                state.value.allBrands.find { it.id == model.brandId }?.let { brand ->
                    add(listOf(model.type.toString(),brand.name, model.name))
                }
            }
        }

        val modelsHeader = listOf("Device Type", "Device Brand", "Device Model")

        val modelFile = File("${Resources.temp}/assets/DeviceModels-template.csv")
        exportCsv(csvData, modelFile.path, modelsHeader)
       // A result of 1 counts as success; any other value is reported as a download error.
       val result = Csv.saveCsvFromResources(Resources.temp,destinationPath,"DeviceModels-template.csv")
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(Events.Notification(
                if (result == 1) MR.strings.download_successful_yes.localized() else MR.strings.download_error.localized(),
                if (result == 1) MR.strings.saved_to_use.localized() else MR.strings.failed_to_download.localized(),
                if (result == 1) NotificationType.SUCCESS else NotificationType.ERROR
            )
            )
        }
    }

}
