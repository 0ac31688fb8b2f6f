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
 * Builds the first state from initialStore alone, so the category, parts, services and accessories
 * lists come from the store at construction. Device types and brands start with CHECKIN_ANY as
 * their only entry, while allBrands and the model lists start empty. The selected device type,
 * brands and models start as null rather than as empty lists, so nothing counts as selected yet.
 * Both model and inventory paging start at offset 0 with PAGINATION_LIMIT as the page size, and
 * fetching more stays off until a later state change turns it on. The screen starts in edit mode
 * with no row checked, editingRowId at -1, and no loading, saving or dialog flags set.
 */
class InventoryTableScreenModel(
    private val screenModelSupervisor: ScreenModelSupervisor,
    initialStore: Store
) : StateScreenModel<InventoryTableScreenModel.State>(
    State(
        store = initialStore,
        loading = false,
        saving = false,
        categoriesList = initialStore.inventoryCategories(),
        partsList = initialStore.inventoryParts(),
        servicesList = initialStore.inventoryServices(),
        accessoriesList = initialStore.inventoryAccessories(),
        selectedCategory = null,
        originalCategory = null,
        selectedCategoryItem = null,
        deviceTypesList = listOf(CHECKIN_ANY),
        selectedDeviceType = null,
        allBrands = listOf(),
        brands = listOf(CHECKIN_ANY),
        selectedBrands = null,
        totalRows = 0,
        brandConfigurations = emptyList(),
        query = "",
        modelsLimit = PAGINATION_LIMIT,
        modelsOffset = 0,
        allowFetchMoreModels = false,
        allModels = listOf(),
        models = listOf(),
        selectedModels = null,
        newInventoryItem = null,
        allowAddNewItem = false,
        totalModels = 0,
        otherParts = emptyList(),
        allowSaveNewItem = false,
        isOtherPart = false,
        queryInventoryItems = "",
        queryInventoryLimit = PAGINATION_LIMIT,
        queryInventoryOffset = 0,
        queryInventoryTotalRows = 0,
        queryInventoryTotalInOrders = 0,
        queryInventoryTotalOnShelf = 0,
        queryInventoryAvgCost = 0.0,
        queryInventoryAvgPrice = 0.0,
        inventoryItems = emptyList(),
        allowFetchMoreInventoryItems = false,
        editingRowId = -1,
        checkedRows = emptyList(),
        showImportModal = false,
        importFile = null,
        invalidImportFile = false,
        fileName = "",
        loadingCsvData = false,
        showImportDialog = false,
        showDownloadDialog = false,
        showDownloadPdfDialog = false,
        importInventoryItems = emptyList(),
        allowSubmit = false,
        templateFileName = "",
        updateInventoryItem = null,
        allChecked = false,
        hasSkuError = false,
        hasItemError = false,
        disabledDeviceTypes = listOf(),
        isEditMode = true,
        isOtherDevice = false,
        otherDevices = listOf(),
        inventorySkus = emptyList(),
        inventoryItemOnEdition = null,
        movingItems = listOf(),
        showCategoryMigrationModal = false,
        hasCategoryItemError = false,
        newItemTaxable = false,
        checkedAllModels = false
    )
) {

    // Screen state: catalog lists, selections, paging, search queries and dialog flags.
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
