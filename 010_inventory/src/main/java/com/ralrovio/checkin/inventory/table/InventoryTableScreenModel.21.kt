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
 * Holds all state for the inventory table screen in one State value. It starts from State()
 * defaults, so the first render sees loading and saving as true and every list empty until they
 * are replaced.
 */
class InventoryTableScreenModel() : StateScreenModel<InventoryTableScreenModel.State>(
    State()
) {
    /**
     * Every field has a default, so State() alone is a valid start, and copy() can change any
     * subset of fields. The nullable selections (selectedDeviceType, selectedBrands,
     * selectedModels) can be either null or an empty list, so readers must handle both. Paging
     * starts at offset 0, with a page size of 100 for models and 50 for inventory items. New items
     * default to taxable (newItemTaxable = true), and the template file name defaults to
     * "InventoryTemplate".
     */
    data class State(
        val store: Store = Store(),
        val loading: Boolean = true,
        val saving: Boolean = true,
//      For Inventory
        val categoriesList: List<CheckinInventoryCategories> = emptyList(),
        val partsList: List<CheckinInventoryPartTypes> = emptyList(),
        val servicesList: List<CheckinInventoryPartTypes> = emptyList(),
        val accessoriesList: List<CheckinInventoryPartTypes> = emptyList(),
//      Table State
        val selectedCategory : CheckinInventoryCategories? = null,
        val originalCategory : CheckinInventoryCategories? = null,
        val selectedCategoryItem : String? = null,
        val deviceTypesList: List<String> = listOf(),
        val selectedDeviceType: List<String>? = null,
        val allBrands: List<DeviceBrand> = listOf(),
        val brands: List<String> = listOf(),
        val selectedBrands: List<String>? = null,
        val totalRows: Int = 0,
        val brandConfigurations: List<DeviceBrandConfiguration> = listOf(),
        val query: String = "",
//      Inventory Form State
        val modelsLimit: Int = 100,
        val modelsOffset: Int = 0,
        val allowFetchMoreModels : Boolean = false,
        val allModels: List<DeviceModel> = listOf(),
        val models: List<String> = listOf(),
        val selectedModels: List<String>? = null,
        val totalModels: Int = 0,
//      Inventory Item State
        val newInventoryItem: InventoryItemViewModel? = null,
        val allowAddNewItem : Boolean = false,
//      Other Parts
        val otherParts: List<String> = listOf(),
        val allowSaveNewItem : Boolean = false,
        val isOtherPart: Boolean = false,
//      Query Details
        val queryInventoryItems : String = "",
        val queryInventoryLimit : Int = 50,
        val queryInventoryOffset : Int = 0,
        val queryInventoryTotalRows : Int = 0,
//      Totals in Category
        val queryInventoryTotalInOrders : Int = 0,
        val queryInventoryTotalOnShelf : Int = 0,
        val queryInventoryAvgCost : Double = 0.0,
        val queryInventoryAvgPrice : Double = 0.0,
//      Inventory Data
        val inventoryItems: List<InventoryItemViewModel> = listOf(),
        val allowFetchMoreInventoryItems : Boolean = false,
        val editingRowId: Int = 0,
//      Import/Export
        val checkedRows: MutableList<Int> = mutableListOf(),
        val showImportModal : Boolean = false,
        val importFile: File? = null,
        val invalidImportFile : Boolean = false,
        val fileName: String = "",
        val loadingCsvData: Boolean = false,
        val showImportDialog : Boolean = false,
        val showDownloadDialog : Boolean = false,
        val showDownloadPdfDialog : Boolean = false,
        val importInventoryItems: List<InventoryItemCsv> = listOf(),
        val allowSubmit : Boolean = false,
        val templateFileName: String = "InventoryTemplate",
//      Item Edition
        val updateInventoryItem: InventoryItemViewModel? = null,
        val allChecked: Boolean = false,
        val hasSkuError: Boolean = false,
        val hasItemError: Boolean = false,
        val disabledDeviceTypes: List<DeviceTypes> = listOf(),
        val isEditMode: Boolean = false,
        val isOtherDevice: Boolean = false,
        val otherDevices: List<String> = listOf(),
        val inventorySkus: List<String> = listOf(),
        val inventoryItemOnEdition: InventoryItem? = null,
//      Move Item data
        val movingItems : List<MoveInventoryItem> = listOf(),
        val showCategoryMigrationModal : Boolean = false,
//        For category name errors
        val hasCategoryItemError: Boolean = false,
        val newItemTaxable: Boolean = true,
        val checkedAllModels: Boolean = false,
    )
}
