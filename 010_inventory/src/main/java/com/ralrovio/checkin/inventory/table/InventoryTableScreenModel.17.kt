package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CheckinInventoryPartTypes
import com.adcentral.client.model.checkin.DeviceBrandConfiguration
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.MoveInventoryItem
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.importCsv
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.inventory.InventoryItemCsv
import com.ralrovio.checkin.model.inventory.InventoryItemViewModel
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update
import java.io.File

class InventoryTableScreenModel(
    initialState: State,
    private val inventoryRepository: InventoryRepository,
    private val eventsMutableFlow: MutableSharedFlow<Events>
) : StateScreenModel<InventoryTableScreenModel.State>(
    initialState
) {
    /**
     * Returns true only when there are items to move and the repository call succeeds. An empty
     * movingItems list makes no call and returns false.
     */
    private suspend fun moveItems(): Boolean {
        return coroutineScope {
            if (state.value.movingItems.isNotEmpty()) {
                try {
                    inventoryRepository.moveInventoryItems(state.value.movingItems)
                    // Checked rows are cleared only after a successful move, so after a failure
                    // the same selection stays checked.
                    mutableState.update { it.copy(checkedRows = emptyList()) }
                    return@coroutineScope true
                } catch (e: Exception) {
                    // Any exception is reported to the UI as a generic error notification with an
                    // empty message, and the method then returns false.
                    eventsMutableFlow.emit(Events.Notification(MR.strings.unexpected_error.localized(),"",  NotificationType.ERROR))
                }
            }
            false
        }
    }
private suspend fun updateInventoryItem() {
        coroutineScope {
            // Throws if updateInventoryItem is null. The item is updated before its SKUs, so if
            // this call throws, the SKU update is never reached.
            inventoryRepository.updateInventoryItem(state.value.updateInventoryItem!!.toInventoryItem())
            inventoryRepository.updateInventorySkus(state.value.updateInventoryItem!!.toInventoryItem())
        }
    }

    /**
     * A blank path is ignored and does not change state.
     */
    fun onFileDropped(path: String) {
        if (path.isNotBlank()) {
            launchDefault(screenModelScope) {
                // The loading flag is raised before parsing and cleared in the same update that
                // records the result.
                mutableState.update { it.copy(loadingCsvData = true) }
                val file = File(path)
                val extensionAllowed = "csv"
                var validFile = false
                // The comparison is case-sensitive, so "data.CSV" is flagged as invalid and is
                // never parsed.
                if (extensionAllowed == file.extension) {
                    val result = importCsv(path)
                    processDataFile(result)
                    validFile = true
                }
                // The file and its name are stored even when it is rejected, so the rejected file
                // can still be identified by name.
                mutableState.update {
                    it.copy(
                        importFile = file,
                        invalidImportFile = !validFile,
                        fileName = file.name,
                        loadingCsvData = false
                    )
                }

            }
        }
    }

    sealed class Events {
        data object CloseQuickInventory : Events()
        data object SuccessQuickInventory : Events()
        /**
         * Type defaults to SUCCESS, so error notifications must pass their type explicitly.
         */
        data class Notification(
            val title: String, val message: String,
            val type: NotificationType = NotificationType.SUCCESS
        ) : Events()
    }

    data class State(
        val store: Store,
        val loading: Boolean,
        val saving: Boolean,
        val categoriesList: List<CheckinInventoryCategories>,
        val partsList: List<CheckinInventoryPartTypes>,
        val servicesList: List<CheckinInventoryPartTypes>,
        val accessoriesList: List<CheckinInventoryPartTypes>,
        val selectedCategory: CheckinInventoryCategories?,
        val originalCategory: CheckinInventoryCategories?,
        val selectedCategoryItem: String?,
        val deviceTypesList: List<String>,
        val selectedDeviceType: List<String>?,
        val allBrands: List<DeviceBrand>,
        val brands: List<String>,
        val selectedBrands: List<String>?,
        val totalRows: Int,
        val brandConfigurations: List<DeviceBrandConfiguration>,
        val query: String,
        val modelsLimit: Int,
        val modelsOffset: Int,
        val allowFetchMoreModels: Boolean,
        val allModels: List<DeviceModel>,
        val models: List<String>,
        val selectedModels: List<String>?,
        val totalModels: Int,
        val newInventoryItem: InventoryItemViewModel?,
        val allowAddNewItem: Boolean,
        val otherParts: List<String>,
        val allowSaveNewItem: Boolean,
        val isOtherPart: Boolean,
        val queryInventoryItems: String,
        val queryInventoryLimit: Int,
        val queryInventoryOffset: Int,
        val queryInventoryTotalRows: Int,
        val queryInventoryTotalInOrders: Int,
        val queryInventoryTotalOnShelf: Int,
        val queryInventoryAvgCost: Double,
        val queryInventoryAvgPrice: Double,
        val inventoryItems: List<InventoryItemViewModel>,
        val allowFetchMoreInventoryItems: Boolean,
        val editingRowId: Int,
        val checkedRows: List<Int>,
        val showImportModal: Boolean,
        val importFile: File?,
        val invalidImportFile: Boolean,
        val fileName: String,
        val loadingCsvData: Boolean,
        val showImportDialog: Boolean,
        val showDownloadDialog: Boolean,
        val showDownloadPdfDialog: Boolean,
        val importInventoryItems: List<InventoryItemCsv>,
        val allowSubmit: Boolean,
        val templateFileName: String,
        val updateInventoryItem: InventoryItemViewModel?,
        val allChecked: Boolean,
        val hasSkuError: Boolean,
        val hasItemError: Boolean,
        val disabledDeviceTypes: List<DeviceTypes>,
        val isEditMode: Boolean,
        val isOtherDevice: Boolean,
        val otherDevices: List<String>,
        val inventorySkus: List<String>,
        val inventoryItemOnEdition: InventoryItem?,
        val movingItems: List<MoveInventoryItem>,
        val showCategoryMigrationModal: Boolean,
        val hasCategoryItemError: Boolean,
        val newItemTaxable: Boolean,
        val checkedAllModels: Boolean
    )
}
