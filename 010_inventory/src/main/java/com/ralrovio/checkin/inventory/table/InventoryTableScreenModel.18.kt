package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CheckinInventoryPartTypes
import com.adcentral.client.model.checkin.DeviceBrandConfiguration
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.MoveInventoryItem
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.model.inventory.InventoryItemCsv
import com.ralrovio.checkin.model.inventory.InventoryItemViewModel
import java.io.File

/**
 * Screen model for the inventory table. It starts from InitialState and keeps the whole screen as
 * one State value; the use case is passed in rather than created here. Voyager's StateScreenModel
 * holds that value in a state flow, which does not emit a new value that equals the current one.
 * State is a data class, so equality compares every field, including the contents of its
 * MutableList fields. If such a list is changed in place and then handed back in a copy, the new
 * State can equal the old one and observers are not updated. Building a new list for each change
 * avoids this.
 */
class InventoryTableScreenModel(
    private val inventoryTableUseCase: InventoryTableUseCase,
) : StateScreenModel<InventoryTableScreenModel.State>(InitialState) {

    /**
     * Whole state of the inventory table screen: store, loading flags, category and part lists,
     * brands, models, inventory items, import and download dialogs, and editing details.
     */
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
        val allBrands: MutableList<DeviceBrand>,
        val brands: MutableList<String>,
        val selectedBrands: List<String>?,
        val totalRows: Int,
        val brandConfigurations: MutableList<DeviceBrandConfiguration>,
        val query: String,
        val modelsLimit: Int,
        val modelsOffset: Int,
        val allowFetchMoreModels: Boolean,
        val allModels: MutableList<DeviceModel>,
        val models: MutableList<String>,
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
        val inventoryItems: MutableList<InventoryItemViewModel>,
        val allowFetchMoreInventoryItems: Boolean,
        val editingRowId: Int,
        val checkedRows: MutableList<Int>,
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
        val movingItems: MutableList<MoveInventoryItem>,
        val showCategoryMigrationModal: Boolean,
        val hasCategoryItemError: Boolean,
        val newItemTaxable: Boolean,
        val checkedAllModels: Boolean
    )

}
