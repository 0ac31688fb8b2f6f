package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CheckinInventoryPartTypes
import com.adcentral.client.model.device.toDeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.getBoolean
import com.ralrovio.checkin.base.util.getDouble
import com.ralrovio.checkin.base.util.getInt
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.inventory.InventoryItemCsv
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

@Suppress("MaxLineLength")
class InventoryTableScreenModel(
    initialState: State,
    private val resourcesProvider: ResourcesProvider,
    private val parseInventoryTableCSVUseCase: ParseInventoryTableCSVUseCase,
    private val getAccessoriesUseCase: GetInventoryAccessoriesUseCase,
    private val getAllPartsUseCase: GetInventoryPartsUseCase,
    private val getAllServiceUseCase: GetInventoryServicesUseCase,
    private val getBrandsUseCase: GetBrandsUseCase,
    private val getModelsUseCase: GetModelsUseCase,
    private val addItemUseCase: AddInventoryItemUseCase,
    private val createModelUseCase: CreateModelUseCase,
    private val getCompanyUseCase: GetCompanyUseCase,
) : StateScreenModel<InventoryTableScreenModel.State>(initialState) {

    /**
     * State of the screen.
     *
     * Notes about boolean variables:
     *  - hasData: Flag to show if there is data on the list
     *
     *  - shouldShowProgressBar: Flag to show progress bar while information is loading
     *  - importJobTriggered: Flag to show progress bar while importing CSV file
     */
    data class State(
        val searchQuery: String = "",
        val accessoriesList: List<CheckinInventoryPartTypes> = listOf(),
        val categoriesList: List<CheckinInventoryCategories> = listOf(),
        val deviceBrandConfigurations: List<DeviceBrandConfiguration> = emptyList(),
        val deviceBrands: List<DeviceBrandSearchable> = listOf(),
        val deviceModels: List<DeviceModelSearchable> = listOf(),
        val inventoryRows: List<InventoryItemCsv?> = listOf(),
        val otherParts: List<String> = listOf(),
        val partsList: List<CheckinInventoryPartTypes> = listOf(),
        val passwordList: List<String> = emptyList(),
        val servicesList: List<CheckinInventoryPartTypes> = listOf(),
        val accessibleBrands: List<String> = listOf(),
        val canAddBrand: Boolean = false,
        val canAddInventory: Boolean = false,
        val canDeleteInventory: Boolean = false,
        val canEditInventory: Boolean = false,
        val companyWebAddress: String? = null,
        val deviceTypeInput: String = "",
        val errorMessage: String? = null,
        val filePath: String? = null,
        val fileSizeLimit: Long = 0L,
        val filterByActiveFlags: Int = 0,
        val filterByDeviceTypeFlags: Int = 0,
        val gotoDialog: Boolean = false,
        val gotoInputText: String = "",
        val hasData: Boolean = false,
        val hasDevices: Boolean = false,
        val idle: Boolean = false,
        val importedName: String? = null,
        val inventoryItem: CompanyInventory? = null,
        val isCsvInputValid: Boolean = false,
        val itemsByDeviceTypeQuantity: Map<String, Int> = emptyMap(),
        val itemsByStatusQuantity: CompanyChartItemsByStatusData? = null,
        val itemsCount: Int = 0,
        val itemsCountError: String? = null,
        val itemsPerPage: Int = 10,
        val onlyShowAccessories: Boolean = false,
        val onlyShowInventoryImported: Boolean = false,
        val onlyShowParts: Boolean = false,
        val onlyShowServices: Boolean = false,
        val onlyShowInactive: Boolean = false,
        val showMeAll: Boolean = false,
        val pageCount: Int = 0,
        val parsingErrors: Int = 0,
        val shouldShowProgressBar: Boolean = true,
        val showAddInventoryDialog: Boolean = false,
        val showAddInventoryForm: Boolean = false,
        val showAddNewModelDialog: Boolean = false,
        val showCsvDialog: Boolean = false,
        val showEditInventoryForm: Boolean = false,
        val showEditInventoryPasswordForm: Boolean = false,
        val showHeader: Boolean = false,
        val showImportHint: Boolean = false,
        val showRightPanel: Boolean = false,
        val showWelcomeDialog: Boolean = false,
        val showSelectDeviceTypeDialog: Boolean = false,
        val showWarningGotoActionDialog: Boolean = false,
        val importJobTriggered: Boolean = false,
        val showMsSharePointDialog: Boolean = false,
        val showGoogleDrivePickerDialog: Boolean = false,
        val showWelcomePopup: Boolean = true,
    )

    /**
     * One-shot signals to the screen, kept separate from State so they are not re-delivered when
     * the state is read again.
     */
    sealed class Events {
        data object CloseQuickInventory : Events()
        data class Notification(
            val title: String,
            val description: String,
            val type: NotificationType,
        ) : Events()
        data object SuccessQuickInventory : Events()
    }

    /**
     * Created without replay or buffer, so an event emitted while nothing is collecting eventsFlow
     * is lost.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    /**
     * Parses CSV rows already split into cells, where row 0 is the header. Null or empty input
     * only posts an error notification. Any exception while matching a row aborts the whole
     * import, so no rows are stored.
     */
    private suspend fun processDataFile(data: List<List<String>>?) = coroutineScope {
        mutableState.update {
            it.copy(
                importJobTriggered = data != null,
            )
        }

        if (data.isNullOrEmpty()) {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.data_import_error.localized(),
                    description = MR.strings.cant_import_data.localized(),
                    type = NotificationType.ERROR,
                ),
            )
            return@coroutineScope
        }

        try {
            // The first row is taken as the header, and all column indexes below refer to
            // positions in it.
            val columnsHeader: List<String> = data.first()

            val inventoryCategories: MutableList<String> = mutableListOf()
            val inventoryDeviceTypes: MutableList<String> = mutableListOf()
            val inventoryBrands: MutableList<String> = mutableListOf()
            val inventoryModels: MutableList<String> = mutableListOf()
            val inventoryPartTypes: MutableList<String> = mutableListOf()

            val inventoryRows: MutableList<InventoryItemCsv> = mutableListOf()

            // Both sides are normalised the same way before comparing: upper case with spaces
            // turned into underscores. For example, "hard drive" in otherParts becomes
            // "HARD_DRIVE", matching a cell written as "Hard Drive".
            val allInventoryPartTypes = buildList {
                addAll(state.value.partsList.map { part -> part.toString() })
                addAll(state.value.servicesList.map { part -> part.toString() })
                addAll(state.value.accessoriesList.map { part -> part.toString() })
                addAll(
                    state.value.otherParts.map { part ->
                        part.uppercase().replace(" ", "_")
                    },
                )
            }

            // this is the index of "Type of Item"
            val inventoryCategoryColumnIndex = columnsHeader.indexOfFirst { it == "Type of Item" }
            // Header names must match exactly, including case and spacing. A missing column gives
            // index -1, and row[-1] then throws inside the try below. That fails the import
            // instead of skipping the column.
            val inventoryTypeMatchingColumnIndex = columnsHeader.indexOfFirst { it == "Device Type" }
            val brandMatchingColumnIndex = columnsHeader.indexOfFirst { it == "Brand" }
            val modelMatchingColumnIndex = columnsHeader.indexOfFirst { it == "Model" }
            val inventoryItemNameColumnIndex = columnsHeader.indexOfFirst { it == "Item Name" }
            val inventoryPartTypeColumnIndex = columnsHeader.indexOfFirst { it == "Category Type" }
            val inventoryTrackInventoryColumnIndex = columnsHeader.indexOfFirst { it == "Track Inventory" }
            val inventoryOnShelfColumnIndex = columnsHeader.indexOfFirst { it == "On Shelf" }
            val inventoryInOrdersColumnIndex = columnsHeader.indexOfFirst { it == "In Orders" }
            val inventoryTaxableColumnIndex = columnsHeader.indexOfFirst { it == "Taxable" }
            val inventoryCostColumnIndex = columnsHeader.indexOfFirst { it == "Cost" }
            val inventorySellingPriceColumnIndex = columnsHeader.indexOfFirst { it == "Selling Price" }
            val inventorySkusColumnIndex = columnsHeader.indexOfFirst { it == "SKU" }

            // Collect the names referenced by every data row (row 0 is the header)
            data.forEachIndexed { rowIndex, row ->
                if (rowIndex > 0) {
                    // Brand and model cells may list several names separated by "|". Names are
                    // collected from all rows so each distinct name is looked up once, not once
                    // per row.
                    inventoryBrands.addAll(row[brandMatchingColumnIndex].split("|").map(String::trim))
                    inventoryModels.addAll(row[modelMatchingColumnIndex].split("|").map(String::trim))
                    inventoryCategories.add(row[inventoryCategoryColumnIndex].trim())
                    inventoryDeviceTypes.add(row[inventoryTypeMatchingColumnIndex].trim())
                    inventoryPartTypes.add(row[inventoryPartTypeColumnIndex].trim())
                }
            }

            val brandsList = getBrandsByName(inventoryBrands.distinct())
            val modelsList = getModelsByName(inventoryModels.distinct())

            // Cells were trimmed when collected, so only case and spaces are normalised here.
            // "Spare part" is compared as "SPARE_PART".
            val onDatabaseInventoryCategories = state.value.categoriesList.filter { category ->
                inventoryCategories.map { it.uppercase().replace(" ", "_") }.contains(category.toString())
            }

            // Configurations are fetched only for brands that resolved by name. Unknown brand
            // names add no ids here.
            val brandsConfigList = getBrandsConfiguration(brandsList.map { brand -> brand.id })

            data.forEachIndexed { rowIndex, row ->
                if (rowIndex > 0) {
                    val category = onDatabaseInventoryCategories.firstOrNull { category ->
                        category.toString() ==
                            row[inventoryCategoryColumnIndex].trim().replace(" ", "_").uppercase()
                    }
                    val partType = allInventoryPartTypes.firstOrNull { part ->
                        part == row[inventoryPartTypeColumnIndex].trim().replace(" ", "_").uppercase()
                    }
                    // Device types are matched per "|"-separated entry, and then normalised like
                    // categories before conversion.
                    val deviceTypes = row[inventoryTypeMatchingColumnIndex].split("|")
                    // A row whose "Type of Item" is unknown aborts the entire file through the
                    // catch block. Other mismatches, such as part type, brand, model or SKU, only
                    // mark the row invalid.
                    if (category == null) {
                        throw IllegalArgumentException("Row $rowIndex doesn't have category type")
                    }
                    // The category is needed to resolve device types, which is why the null check
                    // comes first.
                    val deviceTypesStrings = getCsvDeviceTypes(deviceTypes, category)
                    val choosedDeviceTypes = deviceTypesStrings.map { item ->
                        item.uppercase().replace(" ", "_").toDeviceTypes()
                    }

                    // Phase 1
                    val brandsMatches = getCsvBrands(
                        brands = row[brandMatchingColumnIndex].split("|"),
                        deviceBrands = brandsList,
                        choosedDeviceTypes = choosedDeviceTypes,
                        category = category,
                        deviceBrandsConfig = brandsConfigList,
                    )
                    // Phase 2
                    val matchedModels = getCsvDeviceModels(
                        models = row[modelMatchingColumnIndex].split("|"),
                        otherModels = modelsList,
                        brandIds = brandsMatches.deviceBrands.map { it.id },
                        category = category,
                        choosedDeviceTypes = choosedDeviceTypes,
                    )

                    // Empty segments are dropped. "A||B " gives ["A", "B "] because the segments
                    // are not trimmed, and a blank cell gives an empty list.
                    val skus = row[inventorySkusColumnIndex].split("|").filter { skusInputs ->
                        skusInputs.isNotBlank()
                    }
                    // Services may have no SKU at all. Every other category needs at least one,
                    // and in both cases the SKUs must pass the duplicate check.
                    val verifiedSkus = if (category == CheckinInventoryCategories.SERVICES) {
                        areSkusDbNotDuplicated(skus)
                    } else {
                        areSkusDbNotDuplicated(skus) && skus.isNotEmpty()
                    }

                    // The length limit applies to the raw, untrimmed item name, which must be
                    // under 500 characters. An invalid row is still added below with isValid =
                    // false rather than dropped.
                    val isItemValid =
                        brandsMatches.invalidBrandNames.isEmpty() &&
                            matchedModels.invalidModelNames.isEmpty() &&
                            deviceTypesStrings.isNotEmpty() &&
                            partType != null &&
                            verifiedSkus &&
                            row[inventoryItemNameColumnIndex].length < 500
                    // rowNumber is the index in the file including the header, so the first data
                    // row is 1.
                    inventoryRows.add(
                        InventoryItemCsv(
                            rowNumber = rowIndex,
                            itemName = row[inventoryItemNameColumnIndex],
                            brands = brandsMatches.deviceBrands,
                            models = matchedModels.deviceModels,
                            deviceTypes = deviceTypesStrings,
                            inventoryType = category.toString(),
                            partType = partType,
                            shelfQuantity = row[inventoryOnShelfColumnIndex].getInt(),
                            ordersQuantity = row[inventoryInOrdersColumnIndex].getInt(),
                            taxable = row[inventoryTaxableColumnIndex].getBoolean(),
                            cost = row[inventoryCostColumnIndex].getDouble(),
                            sellingPrice = row[inventorySellingPriceColumnIndex].getDouble(),
                            isValid = isItemValid,
                            skus = skus,
                            inventoryTrackingEnabled = row[inventoryTrackInventoryColumnIndex].getBoolean(),
                        ),
                    )
                    println("Inventory import row: $rowIndex ")
                    // Prints each individual check so a rejected row can be traced from the
                    // console output.
                    if (!isItemValid) {
                        println(
                            "brandErrors: ${brandsMatches.invalidBrandNames.takeIf { it.isNotEmpty() }?.joinToString(", ") ?: "no error"} ",
                        )
                        println(
                            "modelsError: ${matchedModels.invalidModelNames.takeIf { it.isNotEmpty() }?.joinToString(", ") ?: "no error"}",
                        )
                        println("deviceTypesError: ${deviceTypesStrings.isEmpty()}")
                        println("inventoryTypeError: ${if (partType == null) row[inventoryPartTypeColumnIndex].trim() else "no error"}")
                        println("itemnamedError: ${row[inventoryItemNameColumnIndex].length >= 500}")
                        println("validSkus: $verifiedSkus")
                    }
                }
            }
            // importJobTriggered is cleared here only after every row was processed. hasData
            // counts invalid rows too.
            mutableState.update {
                it.copy(
                    importJobTriggered = false,
                    inventoryRows = inventoryRows,
                    hasData = inventoryRows.isNotEmpty(),
                )
            }
        } catch (e: Exception) {
            // The same notification is used as for empty input, whatever exception was raised, and
            // the cause is not reported to the user.
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.data_import_error.localized(),
                    description = MR.strings.cant_import_data.localized(),
                    type = NotificationType.ERROR,
                ),
            )
            onImportEnds()
        }
    }
}
