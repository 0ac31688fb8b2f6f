package com.ralrovio.checkin.inventory.table

import androidx.compose.runtime.internal.StabilityInferred
import cafe.adriel.voyager.core.model.StateScreenModel
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CheckinInventoryPartTypes
import com.adcentral.client.model.checkin.DeviceBrandConfiguration
import com.adcentral.client.model.checkin.INVENTORY_ACCESSORIES
import com.adcentral.client.model.checkin.INVENTORY_PARTS
import com.adcentral.client.model.checkin.INVENTORY_SERVICES
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.MoveInventoryItem
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.device.toDisplayName
import com.ralrovio.checkin.model.inventory.InventoryDeviceType
import com.ralrovio.checkin.model.inventory.InventoryItemCsv
import com.ralrovio.checkin.model.inventory.InventoryItemViewModel
import java.io.File

/**
 * Starts in a loading state with the store from settings.getActiveStore(), read once when the
 * model is built; every other State field starts at its default. Both selectedCategory and
 * originalCategory start as the first CheckinInventoryCategories entry, and are null if that enum
 * has no entries. The default deviceTypesList is ordered by the fixed positions in its when block
 * (smartphone 1 through other 7), not by enum declaration order, and any type whose display name
 * is blank is dropped. Because that when covers every DeviceTypes entry with no else branch, a new
 * entry will not compile until it is given a position. Model and inventory-item paging both start
 * at offset 0 with a limit of 10.
 */
class InventoryTableScreenModel(
    private val networkManager: NetworkManager,
    private val bluetoothManager: BluetoothManager,
    private val settings: Settings,
    private val stringsRepo: RemoteStringsRepo) : StateScreenModel<InventoryTableScreenModel.State>(State(store = settings.getActiveStore())) {

    // Screen UI state; defaults are used when a property is not given.
    @StabilityInferred(parameters = 0)
    data class State(
        val store: Store,
        val loading: Boolean = true,
        val saving: Boolean = false,
        val categoriesList: List<CheckinInventoryCategories> = CheckinInventoryCategories.entries,
        val partsList: List<CheckinInventoryPartTypes> = INVENTORY_PARTS,
        val servicesList: List<CheckinInventoryPartTypes> = INVENTORY_SERVICES,
        val accessoriesList: List<CheckinInventoryPartTypes> = INVENTORY_ACCESSORIES,
        val selectedCategory: CheckinInventoryCategories? = CheckinInventoryCategories.entries.firstOrNull(),
        val originalCategory: CheckinInventoryCategories? = CheckinInventoryCategories.entries.firstOrNull(),
        val selectedCategoryItem: String? = null,
        val deviceTypesList: List<String> = DeviceTypes.entries.map { dt -> InventoryDeviceType(name = dt.toDisplayName() , position = when(dt) { DeviceTypes.SMARTPHONE -> 1; DeviceTypes.TABLET -> 2; DeviceTypes.LAPTOP -> 3; DeviceTypes.COMPUTER -> 4; DeviceTypes.GAME_CONSOLE -> 5; DeviceTypes.SMARTWATCH -> 6; DeviceTypes.OTHER -> 7 }) }.sortedBy { it.position }.filter { it.name.isNotBlank() }.map { it.name },
        val selectedDeviceType: List<String>? = null,
        val allBrands: List<DeviceBrand> = emptyList(),
        val brands: List<String> = emptyList(),
        val selectedBrands: List<String>? = null,
        val totalRows: Int = 0,
        val brandConfigurations: List<DeviceBrandConfiguration> = emptyList(),
        val query: String = "",
        val modelsLimit: Int = 10,
        val modelsOffset: Int = 0,
        val allowFetchMoreModels: Boolean = true,
        val allModels: List<DeviceModel> = emptyList(),
        val models: List<String> = emptyList(),
        val selectedModels: List<String>? = null,
        val totalModels: Int = 0,
        //PARTS/SERVICES VARS
        val newInventoryItem: InventoryItemViewModel? = null,
        val allowAddNewItem: Boolean = false,
        val otherParts: List<String> = emptyList(),
        val allowSaveNewItem: Boolean = false,
        val isOtherPart: Boolean = false,
        val queryInventoryItems: String = "",
        val queryInventoryLimit: Int = 10,
        val queryInventoryOffset: Int = 0,
        val queryInventoryTotalRows: Int = 0,
        val queryInventoryTotalInOrders: Int = 0,
        val queryInventoryTotalOnShelf: Int = 0,
        val queryInventoryAvgCost: Double = 0.0,
        val queryInventoryAvgPrice: Double = 0.0,
        val inventoryItems: List<InventoryItemViewModel> = emptyList(),
        val allowFetchMoreInventoryItems: Boolean = true,
        val editingRowId: Int = 0,
        val checkedRows: List<Int> = emptyList(),
        val showImportModal: Boolean = false,
        val importFile: File? = null,
        val invalidImportFile: Boolean = false,
        val fileName: String = "",
        val loadingCsvData: Boolean = false,
        val showImportDialog: Boolean = false,
        val showDownloadDialog: Boolean = false,
        val showDownloadPdfDialog: Boolean = false,
        val importInventoryItems: List<InventoryItemCsv> = emptyList(),
        val allowSubmit: Boolean = false,
        val templateFileName: String = "Inventory-CSV-Template.csv",
        val updateInventoryItem: InventoryItemViewModel? = null,
        val allChecked:Boolean = false,
        val hasSkuError: Boolean = false,
        val hasItemError: Boolean = false,
        val disabledDeviceTypes: List<DeviceTypes> = emptyList(),
        val isEditMode: Boolean = false,
        val isOtherDevice: Boolean = false,
        val otherDevices: List<String> = emptyList(),
        val inventorySkus: List<String> = emptyList(),
        val inventoryItemOnEdition: InventoryItem? = null,
        val movingItems: List<MoveInventoryItem> = emptyList(),
        val showCategoryMigrationModal: Boolean = false,
        val hasCategoryItemError: Boolean = false,
        val newItemTaxable: Boolean = false,
        val checkedAllModels: Boolean = false
    )
}
