/*
 * Drives an inventory table screen through one immutable State and a shared flow of Events, and
 * every state change goes through mutableState.update. Repository calls run in coroutines launched
 * in screenModelScope, or inside suspend functions that the caller runs. Filter actions (category,
 * category item, device type, brand, model, search query) reset paging and reload the table from
 * page 0. fetchInventoryItemsData drops any reply whose query or filters changed while it was in
 * flight. Other actions import CSV rows and check them against stored brands, models and SKUs,
 * export CSV and PDF reports, edit single items and move checked items between categories. Many
 * methods read state.value right after an update, so they rely on earlier updates already being
 * visible.
 */
package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CheckinInventoryPartTypes
import com.adcentral.client.model.checkin.DeviceBrandConfiguration
import com.adcentral.client.model.checkin.INVENTORY_ACCESSORIES
import com.adcentral.client.model.checkin.INVENTORY_PARTS
import com.adcentral.client.model.checkin.INVENTORY_SERVICES
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.MoveInventoryItem
import com.adcentral.client.model.checkin.toCheckinInventoryCategories
import com.adcentral.client.model.checkin.toCheckinInventoryPartTypes
import com.adcentral.client.model.checkin.toDisplayName
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.device.toDeviceTypes
import com.adcentral.client.model.device.toDisplayName
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.base.util.exportCsv
import com.ralrovio.checkin.base.util.getBoolean
import com.ralrovio.checkin.base.util.getDouble
import com.ralrovio.checkin.base.util.getInt
import com.ralrovio.checkin.base.util.importCsv
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.inventory.ImportInventoryBrandResult
import com.ralrovio.checkin.model.inventory.ImportInventoryModelResult
import com.ralrovio.checkin.model.inventory.InventoryItemCsv
import com.ralrovio.checkin.model.inventory.InventoryItemViewModel
import com.ralrovio.checkin.model.inventory.toInventoryItemViewModel
import com.ralrovio.checkin.presentation.device.InventoryReportPresentation
import com.ralrovio.checkin.presentation.device.InventorySection
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.csv.Csv
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import com.ralrovio.pdf.Pdf
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime


/**
 * Takes the store whose inventory is shown, which becomes the initial State's store, and the
 * repository behind every load and write. The repository is internal, so other code in the module
 * can reach it.
 */
class InventoryTableScreenModel(
    store: Store,
    internal val inventoryRepository: InventoryRepository
) : StateScreenModel<InventoryTableScreenModel.State>(State(store)) {
    /**
     * Created with no replay and no buffer. emit suspends until every current collector has taken
     * the event, and an event emitted while nothing collects is lost.
     */
    internal val eventsMutableFlow = MutableSharedFlow<Events>()

    /**
     * Read-only view that the screen collects for notifications and for the quick-inventory close
     * and success signals.
     */
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    // The state flow, for this model's extension functions in other files (mutableState is protected).
    internal val stateUpdates get() = mutableState

    /**
     * The launched load runs in the background while clearCsvFile below starts its own removal at
     * once; neither waits for the other.
     */
    init {
        // Loads brands and their configurations, then the store's other items, device models and inventory
        launchDefault(screenModelScope) {
            // Any failure here clears loading and reports an error, and brands and configurations
            // keep their initial state values.
            try {
                // Brands and then their configurations are fetched in order. A failure in either
                // skips everything after it in this block, so no model, other-part or item load is
                // started.
                val brands = inventoryRepository.findDeviceBrands()
                val brandConfigurations = inventoryRepository.findDeviceBrandsConfiguration()
                // getOtherPartItems, fetchDeviceModelsData and onSearchInventoryItems update state
                // and launch their own coroutines without waiting. Their failures are handled
                // inside them, not by the catch below.
                getOtherPartItems(state.value.store.id)
                fetchDeviceModelsData()
                // Together with the reload that getOtherPartItems starts once other part names
                // arrive, this asks for page 0 twice. If the names changed in between, the older
                // reply no longer matches in fetchInventoryItemsData and is dropped.
                onSearchInventoryItems(state.value.queryInventoryItems)
                // loading turns false once the launches above have returned, not once models or
                // items have arrived. brands keeps only the names, which getBrands later narrows
                // by device type.
                mutableState.update {
                    it.copy(
                        loading = false,
                        allBrands = brands,
                        brands = brands.map { brand -> brand.name },
                        brandConfigurations = brandConfigurations,
                    )
                }
            } catch (e: Exception) {
                mutableState.update {
                    it.copy(loading = false)
                }
                // The notice carries an empty message, so an init failure shows only the generic
                // error title.
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.unexpected_error.localized(),
                        message = "",
                        type = NotificationType.ERROR,
                    )
                )
            }
        }
        clearCsvFile()
    }

    /**
     * Starts a fresh search: the list, offset and totals go back to empty and zero, and paging is
     * enabled again before page 0 is requested. Query and offset are part of what
     * fetchInventoryItemsData compares, so a page still in flight for the old query or a later
     * offset is discarded. Example: paged to offset 100 with query "a", typing "ab" sets offset 0,
     * so the pending reply for ("a", 100) no longer matches and is dropped.
     */
    fun onSearchInventoryItems(query: String) {
        mutableState.update {
            it.copy(
                queryInventoryItems = query,
                inventoryItems = mutableListOf(),
                queryInventoryOffset = 0,
                queryInventoryTotalRows = 0,
                allowFetchMoreInventoryItems = true,
            )
        }
        launchDefault(screenModelScope) {
            fetchInventoryItemsData(state.value.store.id)
        }
    }

    /**
     * Checking all selects only the ids of items already loaded. Later pages add their ids in
     * fetchInventoryItemsData for as long as allChecked stays true. Unchecking clears the
     * selection at once, without a coroutine.
     */
    fun onSetCheckAll(value: Boolean) {
        // loading is raised for the selection step and lowered again in both branches.
        mutableState.update { it.copy(loading = true, allChecked = value) }
        if (value) {
            // Selects the ids of the items currently loaded
            launchDefault(screenModelScope) {
                try {
                    val itemsIds = state.value.inventoryItems.map { it.id }
                    mutableState.update {
                        it.copy(loading = false, checkedRows = itemsIds)
                    }
                } catch (e: Exception) {
                    mutableState.update {
                        it.copy(loading = false, checkedRows = emptyList())
                    }
                }
            }
        } else {
            mutableState.update { it.copy(loading = false, checkedRows = emptyList()) }
        }
    }

    /**
     * Reloads from page 0 with the current query, so the list and totals are rebuilt rather than
     * appended.
     */
    fun onRefresh() {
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

    /**
     * Opening the modal loads the store's SKUs, which areSkusDbNotDuplicated uses to reject
     * imported rows; nothing is reloaded on close. Whether opening or closing, any parsed CSV data
     * and the stored file path are cleared first.
     */
    fun showImportModal(value: Boolean) {
        if (value) {
            launchDefault(screenModelScope) {
                val skus = inventoryRepository.findSkusByStore(state.value.store.id)
                mutableState.update { it.copy(inventorySkus = skus) }
            }
        }
        onClearCsvData()
        mutableState.update { it.copy(showImportModal = value) }
    }

    /**
     * The new category item changes the part types that getPartType sends, so the table restarts
     * at page 0.
     */
    fun onSetCategoryItem(value: String) {
        mutableState.update { it.copy(selectedCategoryItem = value) }
        onSearchInventoryItems(state.value.queryInventoryItems)
    }

    /**
     * saving is set before the save coroutine starts, so the flag is already raised when the
     * screen next reads state.
     */
    fun onSaveInventoryItem() {
        mutableState.update { it.copy(saving = true) }
        launchDefault(screenModelScope) { saveInventoryItem() }
    }

    fun onCancelNewItem() {
        mutableState.update { it.copy(newInventoryItem = null) }
    }

    /**
     * Runs only while the last page was not empty, because fetchInventoryItemsData clears
     * allowFetchMoreInventoryItems on an empty page. If two quick calls ask for the same offset,
     * the first page to land moves the offset, so the second reply no longer matches and is
     * dropped.
     */
    fun onFetchMoreItems() {
        if (state.value.allowFetchMoreInventoryItems) {
            launchDefault(screenModelScope) {
                fetchInventoryItemsData(state.value.store.id)
            }
        }
    }

    /**
     * Every change to the draft reruns setAllowSaveNewItem, so allowSaveNewItem follows the
     * draft's name, part type and SKUs.
     */
    fun onSetNewItem(item: InventoryItemViewModel) {
        mutableState.update { it.copy(newInventoryItem = item) }
        setAllowSaveNewItem()
    }

    /**
     * Turning edit mode on first clears the checked rows and allChecked through
     * onSetCheckAll(false).
     */
    fun setMode(value: Boolean) {
        if (value) {
            onSetCheckAll(false)
        }
        mutableState.update { it.copy(isEditMode = value) }
    }

    /**
     * A null or empty list ends in an import error notification from processDataFile.
     */
    fun onImportCsv(list: List<List<String>>?) {
        launchDefault(screenModelScope) {
            processDataFile(list)
        }
    }

    fun onOpenImportDialog(value: Boolean) {
        mutableState.update { it.copy(showImportDialog = value) }
    }

    /**
     * Exports only the models already paged into allModels, one row per model: type, brand name
     * and model name. A model whose brand is not in allBrands gets no row. The CSV is written and
     * copied on the calling thread, and only the notification is sent from a coroutine; a copy
     * result of 1 means success, anything else an error.
     */
    fun onDownloadDeviceModels(destinationPath: String){
        val csvData = buildList {
            state.value.allModels.forEach { model ->
                state.value.allBrands.find { it.id == model.brandId }?.let { brand ->
                    add(listOf(model.type.toString(),brand.name, model.name))
                }
            }
        }

        val modelsHeader = listOf("Device Type", "Device Brand", "Device Model")

        // The rows are written under the assets folder of the temp directory, then
        // Csv.saveCsvFromResources is given the temp directory and the file name to place it at
        // destinationPath.
        val modelFile = File("${Resources.temp}/assets/DeviceModels-template.csv")
        exportCsv(csvData, modelFile.path, modelsHeader)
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

// CSV download actions: one for the inventory template and one for the inventory data,
// which gathers the checked or all items, builds the rows and emits a notification.
    fun onDownloadCsvTemplate(destinationPath: String){
        // Copies the bundled inventory template to destinationPath without building any rows. On
        // Windows the source folder is the one named by the compose.application.resources.dir
        // system property; elsewhere it is the temp directory. A result of 1 from
        // Csv.saveCsvFromResources picks the success texts, anything else the error texts.
        val resourcesDir = File(System.getProperty("compose.application.resources.dir"))
        val destinationFolder = if(Environment.os == OS.WINDOWS) resourcesDir.toString() else Resources.temp
        val exportCsv = Csv.saveCsvFromResources(destinationFolder, destinationPath, "Inventory-CSV-Template.csv")
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(
                Events.Notification(
                    if(exportCsv == 1) MR.strings.download_successful_yes.localized() else MR.strings.download_error.localized(),
                    if(exportCsv == 1) MR.strings.saved_to_use.localized() else MR.strings.failed_to_download.localized(),
                    if(exportCsv == 1) NotificationType.SUCCESS else NotificationType.ERROR
                )
            )
        }
    }

    /**
     * The whole export runs in one coroutine. If findAllInventoryItems fails, it has already sent
     * an error and throws CancellationException, which ends this coroutine before any file is
     * written or any success notice is sent.
     */
    fun onDownloadCsvInventory(destinationPath: String) {
        launchDefault(screenModelScope) {
            val inventoryItems : List<InventoryItem> = when {
                state.value.allChecked -> {
                    findAllInventoryItems()
                }
                else -> {
                    // Only the rows the user has checked on the current page
                    state.value.inventoryItems.mapNotNull { if(state.value.checkedRows.contains(it.id)) it.toInventoryItem() else null }
                }
            }

            // Each item becomes ten columns in header order. SKUs are joined with "|", the
            // separator processDataFile splits on, and the total column is onShelf plus inOrders,
            // so 3 on shelf and 2 in orders writes 5.
            val inventoryItemsCsv = inventoryItems.map { item ->
                val partType = if(item.partType != null) item.partType!!.toDisplayName() else item.otherPartType
                listOf(
                    item.name,
                    item.skus.joinToString("|"),
                    partType ?: "",
                    item.trackInventory.toString(),
                    item.onShelf.toString(),
                    item.inOrders.toString(),
                    (item.onShelf + item.inOrders).toString(),
                    item.taxable.toString(),
                    item.unitCost.toString(),
                    item.sellingPrice.toString()
                )
            }
            val inventoryHeader = listOf(
                MR.strings.inventory_table_header_item.localized(),
                MR.strings.inventory_table_header_sku.localized(),
                MR.strings.inventory_table_header_part_type.localized(),
                MR.strings.inventory_table_header_inventory.localized(),
                MR.strings.inventory_table_header_shelf.localized(),
                MR.strings.inventory_table_header_orders.localized(),
                MR.strings.inventory_table_header_total.localized(),
                MR.strings.inventory_table_header_taxable.localized(),
                MR.strings.inventory_table_header_cost.localized(),
                MR.strings.inventory_table_header_price.localized()
            )
            // On Windows the data file goes straight into the temp directory, elsewhere into its
            // assets folder. Csv.saveCsv is then called with the temp directory and the file name,
            // and its result of 1 means success.
            val inventoryFile: File = if (Environment.os == OS.WINDOWS) {
                File("${Resources.temp}/Inventory-data.csv")
            } else {
                File("${Resources.temp}/assets/Inventory-data.csv")
            }
            exportCsv(inventoryItemsCsv, inventoryFile.path, inventoryHeader)
            val exportCsv = Csv.saveCsv(Resources.temp, destinationPath, "Inventory-data.csv")

            eventsMutableFlow.emit(
                Events.Notification(
                    if(exportCsv == 1) MR.strings.download_successful_yes.localized() else MR.strings.download_error.localized(),
                    if(exportCsv == 1) MR.strings.saved_to_use.localized() else MR.strings.failed_to_download.localized(),
                    if(exportCsv == 1) NotificationType.SUCCESS else NotificationType.ERROR
                )
            )
        }
    }

/**
 * Screen model for the inventory table: holds the filters and row selection and builds the PDF
 * inventory report from them.
 */
    // Builds the inventory report for the current filters, saves it as PDF to
    // [destinationPath] and emits a notification with the result.
    fun onDownloadPdfInventory(destinationPath: String) {
        // Runs entirely in one launched coroutine. createInventoryReport writes the report to a
        // fixed temp PDF, which is then handed to Pdf.saveReportPDF, and the save result of 1
        // decides the final notification.
        screenModelScope.launchDefault {

            val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            // Hour and minute are plain integers with no zero padding, so 9:05 is written as
            // "9:5".
            val currentDateTime = "${now.date} - ${now.hour}:${now.minute}"
            // Each filter label follows one rule: one entry shows that entry, more than one shows
            // a MULTIPLE label, and null or empty shows NONE. For example, selectedBrands ["A",
            // "B"] gives "MULTIPLE BRANDS".
            val deviceType = when {
                state.value.selectedDeviceType?.size == 1 -> {
                    state.value.selectedDeviceType?.getOrNull(0) ?: "NONE"
                }
                (state.value.selectedDeviceType?.size ?: 0) > 1 -> {
                    "MULTIPLE DEVICES"
                }
                else -> "NONE"
            }
            // A null category is labelled NONE.
            val category = state.value.selectedCategory?.toDisplayName() ?: "NONE"
            val brands = when {
                state.value.selectedBrands?.size == 1 -> {
                    state.value.selectedBrands?.getOrNull(0) ?: "NONE"
                }
                (state.value.selectedBrands?.size ?: 0) > 1 -> {
                    "MULTIPLE BRANDS"
                }
                else -> "NONE"
            }
            val models = when {
                state.value.selectedModels?.size == 1 -> {
                    state.value.selectedModels?.getOrNull(0) ?: "NONE"
                }
                (state.value.selectedModels?.size ?: 0) > 1 -> {
                    "MULTIPLE MODELS"
                }
                else -> "NONE"
            }
            // Only parts get the store's custom part names as extra sections; services and
            // accessories use their fixed lists only.
            val parts = state.value.partsList.map { it.toDisplayName() } + state.value.otherParts
            val services = state.value.servicesList.map { it.toDisplayName() }
            val accessories= state.value.accessoriesList.map { it.toDisplayName() }
            // Every section starts with this one shared empty list; the loop further down gives
            // each section its own filtered list.
            val inventoryItems = mutableListOf<InventoryItem>()
            val sections = mutableListOf<InventorySection>()

            // Adds one section per part type name of the selected category and skips the catch-all
            // name. Any other category, or null, leaves the report with no sections.
            when(state.value.selectedCategory) {
                CheckinInventoryCategories.PARTS -> {
                    parts.forEach { section ->
                        if (section != "All parts"){
                            sections.add(InventorySection(section, inventoryItems))
                        }
                    }
                }
                CheckinInventoryCategories.ACCESSORIES -> {
                    accessories.forEach { section ->
                        if (section != "All accessories"){
                            sections.add(InventorySection(section, inventoryItems))
                        }
                    }
                }
                CheckinInventoryCategories.SERVICES -> {
                    services.forEach { section ->
                        if (section != "All services"){
                            sections.add(InventorySection(section, inventoryItems))
                        }
                    }
                }
                else -> {}
            }

            // Same selection rule as the CSV export: every page when allChecked, otherwise the
            // checked rows among the loaded items.
            val inventoryItemsList = if (state.value.allChecked) {
                findAllInventoryItems()
            } else state.value.inventoryItems.mapNotNull { item ->
                if (item.id in state.value.checkedRows) item.toInventoryItem()
                else null
            }

            // An item lands in the section whose name equals its part type display name, or its
            // otherPartType when it has no part type. An item that matches no section is left out
            // of the report.
            sections.forEach { section ->
                section.items = inventoryItemsList.filter {
                    (it.partType?.toDisplayName() ?: it.otherPartType) == section.name
                }
            }

            val info = InventoryReportPresentation(
                currentDateTime,
                state.value.store,
                category,
                deviceType,
                brands,
                models,
                sections
            )

            // When creation does not return 1, createInventoryReport has already sent an error;
            // the save below is still attempted and reports its own result.
            createInventoryReport(info)
            val saved = Pdf.saveReportPDF(Resources.temp + "/Inventory-Report.pdf", destinationPath)
            eventsMutableFlow.emit(
                Events.Notification(
                    if (saved == 1) MR.strings.download_successful_yes.localized() else MR.strings.download_error.localized(),
                    if (saved == 1) MR.strings.saved_to_use.localized() else MR.strings.failed_to_download.localized(),
                    if (saved == 1) NotificationType.SUCCESS else NotificationType.ERROR
                )
            )
        }
    }

    /**
     * Wraps the repository lookup in its own scope, so a failure propagates to the caller instead
     * of being reported here.
     */
    suspend fun getInventoryItemById(id: Int): InventoryItem {
        return coroutineScope {
            inventoryRepository.findInventoryItemById(id)
        }
    }

    /**
     * Other part names are cleared at once, then getOtherPartItems reloads them for the new
     * category with fetchInventoryItem false. That path refetches the table itself only outside
     * edit mode with nothing checked.
     */
    fun onSetCategory(value: CheckinInventoryCategories) {
        // A new category resets the type, device, brand and model selections
        mutableState.update { _state ->
            _state.copy(
                selectedCategory = value,
                selectedCategoryItem = null,
                selectedDeviceType = null,
                selectedBrands = null,
                selectedModels = null,
                otherParts = emptyList()
            )
        }
        getOtherPartItems(
            state.value.store.id,
            false
        )

        setAllowAddNewItem()

        // Outside edit mode with nothing checked, the new category becomes originalCategory. With
        // rows checked it stays unchanged, so onMoveItems shows the migration modal when the two
        // differ. In edit mode the draft's part type is blanked, because it belonged to the old
        // category, and the save flag is recomputed.
        if (!state.value.isEditMode &&
            state.value.checkedRows.isEmpty()
        ) {
            mutableState.update { it.copy(originalCategory = value) }
        } else if (state.value.isEditMode) {
            mutableState.update {
                it.copy(
                    updateInventoryItem = state.value.updateInventoryItem?.copy(partType = ""),
                )
            }
            setAllowSaveNewItem()
        }
    }

    /**
     * "Other" skips brand narrowing. Any other selection lets getBrands keep only the brands
     * configured for these types and prune the chosen brands and models to match.
     */
    fun onSetDeviceType(
        types: List<String>
    ) {
        mutableState.update { _state ->
            _state.copy(
                selectedDeviceType = types
            )
        }

        if (!types.contains("Other"))
            getBrands(types)

        setAllowAddNewItem()
        // The model search and table reload run only outside edit mode with no checked rows.
        // Otherwise the selections are only stored, for onMoveItems and onUpdateQuickInventoryItem
        // to read.
        if (!state.value.isEditMode &&
            state.value.checkedRows.isEmpty()
        ) {
            onSearchModels("")
            onSearchInventoryItems(state.value.queryInventoryItems)
        }
    }

    /**
     * A brand change drops the chosen models and restarts model paging for the new brands. It then
     * disables every device type that none of the chosen brands is configured for.
     */
    fun onSetBrand(
        items: List<String>
    ) {
        mutableState.update { _state ->
            _state.copy(
                selectedBrands = items,
                selectedModels = null
            )
        }
        setAllowAddNewItem()
        searchModels("")

        setDisabledDeviceTypes()
        if (!state.value.isEditMode &&
            state.value.checkedRows.isEmpty()
        ) {
            onSearchInventoryItems(state.value.queryInventoryItems)
        }
    }

    fun onSetModels(items: List<String>) {
        mutableState.update {
            it.copy(
                selectedModels = items
            )
        }
        // In edit mode with an item on edition, setAllowAddNewItem launches
        // validateMoveInventoryItem, which sets the flag later.
        setAllowAddNewItem()
        if (!state.value.isEditMode &&
            state.value.checkedRows.isEmpty()
        ) {
            onSearchInventoryItems(state.value.queryInventoryItems)
        }
    }

    /**
     * Marks which row is open for editing and loads it as the edit draft. The save flag is not
     * recomputed here; that happens in onSetUpdateItem and the error setters.
     */
    fun setEditingRow(item: InventoryItemViewModel) {
        mutableState.update {
            it.copy(
                editingRowId = item.id,
                updateInventoryItem = item
            )
        }
    }

    fun onSetUpdateItem(item: InventoryItemViewModel) {
        mutableState.update {
            it.copy(
                updateInventoryItem = item,
            )
        }
        setAllowSaveUpdateItem()
    }

    /**
     * The draft is dropped before the close event is emitted, so anything reacting to
     * CloseQuickInventory finds no draft.
     */
    fun onCloseQuickInventory() {
        mutableState.update {
            it.copy(
                updateInventoryItem = null
            )
        }
        screenModelScope.launchDefault {
            eventsMutableFlow.emit(Events.CloseQuickInventory)
        }
    }

    /**
     * Sends one move for the draft, using the draft's own category and part type plus the current
     * device type, brand and model selections. If moveItems fails it has already sent an error,
     * and the draft and movingItems stay as they are.
     */
    fun onUpdateQuickInventoryItem() {
        screenModelScope.launchDefault {
            if (state.value.updateInventoryItem != null) {
                val items = arrayListOf<MoveInventoryItem>()
                // After onSetCategory device types, brands and models are null until chosen
                // again, and are then sent as empty lists.
                items.add(
                    MoveInventoryItem(
                        category = state.value.updateInventoryItem!!.category.toCheckinInventoryCategories(),
                        partType = state.value.updateInventoryItem!!.partType,
                        deviceType = state.value.selectedDeviceType.orEmpty().map { it.toDeviceTypes() },
                        brands = state.value.selectedBrands.orEmpty(),
                        models = state.value.selectedModels.orEmpty(),
                        inventoryItem = state.value.updateInventoryItem!!.toInventoryItem()
                    )
                )
                mutableState.update {
                    it.copy(movingItems = items)
                }

                // The draft is cleared only after the repository has accepted the move.
                if (moveItems()) {
                    mutableState.update { _state ->
                        _state.copy(
                            updateInventoryItem = null,
                            movingItems = emptyList(), // clear the list of moveItems
                        )
                    }
                    eventsMutableFlow.emit(Events.SuccessQuickInventory)
                }
            }
        }
    }

    /**
     * Switching the other-device mode also clears the chosen device types.
     */
    fun setOtherDevice(value: Boolean) {
        mutableState.update {
            it.copy(selectedDeviceType = null, isOtherDevice = value)
        }
    }

    fun onSaveOtherField(value: String) {
        screenModelScope.launchDefault { saveOtherFieldBlock(value) }
    }

    /**
     * Selecting all copies every model name loaded so far. checkedAllModels makes
     * fetchDeviceModelsData extend the selection as further model pages arrive.
     */
    fun onSelectAll(value: Boolean) {
        if (value) {
            screenModelScope.launchDefault {
                try {
                    mutableState.update {
                        it.copy(selectedModels = it.models, checkedAllModels = true)
                    }
                    setAllowAddNewItem()
                    // Items are reloaded only outside edit mode and when no rows are checked.
                    if (!state.value.isEditMode && state.value.checkedRows.isEmpty()) {
                        onSearchInventoryItems(state.value.queryInventoryItems)
                    }
                } catch (e: Exception) {
                    eventsMutableFlow.emit(
                        Events.Notification(
                            title = MR.strings.unexpected_error.localized(),
                            message = "",
                            type = NotificationType.ERROR,
                        ),
                    )
                }
            }
        } else {
            // Leaves an empty list rather than null, which setAllowAddNewItem treats as no models
            // chosen.
            mutableState.update { it.copy(selectedModels = listOf(), checkedAllModels = false) }
        }
    }

    /**
     * Returns every filter, selection, draft and mode to its start value, with the first category
     * as both selected and original. Order matters: getBrands(null) restores all brand names with
     * none selected and rebuilds models from what is loaded, then onSearchModels clears the models
     * and starts a new first page. The table is reloaded both by getOtherPartItems and by
     * onSearchInventoryItems("").
     */
    fun onReset() {
        mutableState.update {
            it.copy(
                queryInventoryOffset = 0,
                selectedCategory = state.value.categoriesList.first(),
                originalCategory = state.value.categoriesList.first(),
                selectedDeviceType = null,
                selectedBrands = null,
                selectedModels = null,
                newInventoryItem = null,
                checkedRows = listOf(),
                isOtherDevice = false,
                updateInventoryItem = null,
                isEditMode = false,
                checkedAllModels = false,
            )
        }
        getBrands(null)
        getOtherPartItems(state.value.store.id)
        setAllowAddNewItem()
        onSearchModels("")
        onSearchInventoryItems("")
    }

    /**
     * Model paging stops once fetchDeviceModelsData sees an empty page or an error.
     */
    fun onFetchMoreModels() {
        if (state.value.allowFetchMoreModels) fetchDeviceModelsData()
    }

    /**
     * Does nothing while a draft already exists, so a half-filled row is kept. Parts and
     * accessories drafts start taxable; all others do not.
     */
    fun onAddNewItem() {
        if (state.value.newInventoryItem == null) {
            val taxable = when (state.value.selectedCategory) {
                CheckinInventoryCategories.PARTS -> true
                CheckinInventoryCategories.ACCESSORIES -> true
                else -> false
            }

            mutableState.update {
                it.copy(newInventoryItem = InventoryItemViewModel(taxable = taxable))
            }
        }
    }

    /**
     * Builds the moves from the current category, device type, brand and model selections; if any
     * of the four is null, nothing is added. In edit mode only the draft is moved. Otherwise each
     * checked id found among the loaded items is moved, and ids that are not in the loaded list
     * are skipped.
     */
    fun onMoveItems() {
        val movingItems = mutableListOf<MoveInventoryItem>()

        if (state.value.isEditMode) {
            if (state.value.updateInventoryItem != null &&
                state.value.selectedCategory != null &&
                state.value.selectedDeviceType != null &&
                state.value.selectedBrands != null &&
                state.value.selectedModels != null
            ) {
                val updateItem = state.value.updateInventoryItem!!
                val item = updateItem.toInventoryItem()
                val category = state.value.selectedCategory!!
                val partType = updateItem.partType
                val deviceTypes = state.value.selectedDeviceType!!.map { it.toDeviceTypes() }
                val brands = state.value.selectedBrands!!
                val models = state.value.selectedModels!!

                movingItems.add(MoveInventoryItem(category, partType, deviceTypes, brands, models, item))
            }
        } else {
            state.value.checkedRows.forEach { rowId ->
                if (state.value.selectedCategory != null &&
                    state.value.selectedDeviceType != null &&
                    state.value.selectedBrands != null &&
                    state.value.selectedModels != null
                ) {
                    val updateItem = state.value.inventoryItems.firstOrNull { it.id == rowId }
                    if (updateItem != null) {
                        val item = updateItem.toInventoryItem()
                        val category = state.value.selectedCategory!!
                        val partType = updateItem.partType
                        val deviceTypes = state.value.selectedDeviceType!!.map { it.toDeviceTypes() }
                        val brands = state.value.selectedBrands!!
                        val models = state.value.selectedModels!!

                        movingItems.add(MoveInventoryItem(category, partType, deviceTypes, brands, models, item))
                    }
                }
            }
        }
        // The list is stored before the branch below because both moveItems and the migration
        // modal read it from state.
        mutableState.update {
            it.copy(
                movingItems = movingItems,
            )
        }
        // Same category: move right away, otherwise show the alert dialog first
        if (state.value.originalCategory == state.value.selectedCategory) {
            screenModelScope.launchDefault {
                val movingItemsResult = moveItems()

                if (movingItemsResult) {
                    onSearchInventoryItems(state.value.queryInventoryItems)
                    // The count is read before movingItems is emptied, so moving two items reports
                    // 2. On failure moveItems has already sent an error and movingItems is left in
                    // place.
                    val movedItemsCount = state.value.movingItems.size
                    mutableState.update {
                        it.copy(queryInventoryOffset = 0, isEditMode = false, movingItems = listOf())
                    }

                    eventsMutableFlow.emit(
                        Events.Notification(
                            title = MR.strings.migration_successful.localized(),
                            message = MR.plurals.your_inventory_items_migrated.localized(
                                Locale.getDefault(),
                                movedItemsCount,
                                movedItemsCount,
                            ),
                            type = NotificationType.SUCCESS,
                        ),
                    )
                }
            }
        } else {
            // The prepared moves run only when onSaveMigrationCategoryId is called.
            mutableState.update {
                it.copy(
                    showCategoryMigrationModal = true,
                )
            }
        }
    }

    /**
     * Writes the draft item and then its SKUs. On success the list is emptied and page 0 is
     * refetched, with edit mode and the SKU error cleared. On any failure only a notification is
     * sent, and the draft remains.
     */
    fun onUpdateInventoryItem() {
        launchDefault(screenModelScope) {
            if (state.value.updateInventoryItem != null) {
                try {
                    updateInventoryItem()
                    mutableState.update {
                        it.copy(
                            queryInventoryOffset = 0,
                            inventoryItems = emptyList(),
                            updateInventoryItem = null,
                            hasSkuError = false,
                            isEditMode = false,
                        )
                    }
                    // Refetched in this coroutine after the list is emptied, not through
                    // onSearchInventoryItems, so the current query stays in use.
                    fetchInventoryItemsData(state.value.store.id)
                } catch (e: Exception) {
                    eventsMutableFlow.emit(
                        Events.Notification(
                            title = MR.strings.unexpected_error.localized(),
                            message = "",
                            type = NotificationType.ERROR,
                        )
                    )
                }
            }
        }
    }

    /**
     * After a delete the list restarts from page 0. A failed delete leaves the list and the screen
     * unchanged.
     */
    fun onDeleteInventoryItem(id: Int) {
        launchDefault(screenModelScope) {
            try {
                inventoryRepository.deleteInventoryItem(id)
                mutableState.update {
                    it.copy(
                        queryInventoryOffset = 0,
                        queryInventoryTotalRows = 0,
                        inventoryItems = emptyList(),
                    )
                }
                fetchInventoryItemsData(state.value.store.id)
            } catch (e: Exception) {
                // Failed deletions are ignored
            }
        }
    }

    /**
     * Every occurrence of the id is removed, and allChecked goes false in every case.
     */
    fun removeItemToCheckedRows(id: Int) {
        val rows = state.value.checkedRows.minus(listOf(id).toSet())
        mutableState.update {
            it.copy(
                checkedRows = rows,
                allChecked = false,
            )
        }
    }

    /**
     * Asks the repository whether this store already has an item with this name in the selected
     * category and part type. When no category is selected, the first category is used. The id is
     * passed along with the name.
     */
    suspend fun verifyItemDuplicated(
        id: Int,
        name: String,
        partType: String? = null,
    ): Boolean = coroutineScope {
        inventoryRepository.verifyItemDuplicatedForStore(
            id = id,
            storeId = state.value.store.id,
            name = name,
            category = state.value.selectedCategory
                ?: CheckinInventoryCategories.entries.first(),
            partType = partType,
        )
    }

    /**
     * A true value sends a duplicate-name notice. In both cases both save flags are recomputed,
     * since hasItemError blocks saving new and edited items.
     */
    fun setNameError(value: Boolean) {
        if (value) {
            launchDefault(screenModelScope) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.duplicate_name.localized(),
                        message = MR.strings.name_in_inventory.localized(),
                        NotificationType.ERROR,
                    )
                )
            }
        }
        mutableState.update { it.copy(hasItemError = value) }
        this.setAllowSaveNewItem()
        this.setAllowSaveUpdateItem()
    }

    /**
     * A true value sends a duplicate-SKU notice before the flag is stored.
     */
    fun setSkuError(value: Boolean) {
        if (value) {
            launchDefault(screenModelScope) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.duplicate_sku.localized(),
                        message = MR.strings.sku_in_inventory.localized(),
                        NotificationType.ERROR,
                    )
                )
            }
        }

        mutableState.update { it.copy(hasSkuError = value) }
        // Both save flags are recomputed, as in setNameError (a quick edit is not the bulk edit mode).
        this.setAllowSaveNewItem()
        this.setAllowSaveUpdateItem()
    }

    /**
     * Checks the SKU against the whole store, not only the loaded page.
     */
    suspend fun verifySkuDuplicated(
        sku: String,
    ): Boolean = coroutineScope {
        inventoryRepository.verifySkuDuplicatedForStore(
            storeId = state.value.store.id,
            sku = sku,
        )
    }

    fun setIsOtherPart(value: Boolean) {
        mutableState.update { it.copy(isOtherPart = value) }
    }

    /**
     * The id is put in front of the current selection without checking for duplicates. allChecked
     * becomes true when the selection size equals the number of loaded rows, so with 50 rows
     * loaded and 49 checked, checking one more sets it.
     */
    fun addItemToCheckedRows(id: Int) {
        val items = listOf(id) + state.value.checkedRows

        mutableState.update {
            it.copy(
                checkedRows = items,
                allChecked = items.size == state.value.inventoryItems.size
            )
        }
    }

    /**
     * Reads the stored item fresh instead of using the row, so only trackInventory changes; a
     * missing item ends the coroutine without any change. After the write, only that row in the
     * loaded list is swapped for the new value, and the order and offset are kept.
     */
    fun updateTrackInventoryInventoryItem(id: Int, trackInventory: Boolean) {
        screenModelScope.launchDefault {
            val inventoryItem = inventoryRepository.findInventoryItemById(id) ?: return@launchDefault
            val updatedInventoryItem = inventoryItem.copy(
                trackInventory = trackInventory
            )

            inventoryRepository.updateInventoryItem(updatedInventoryItem)
            val items = state.value.inventoryItems.mapNotNull {
                if (it.id == id) {
                    updatedInventoryItem.toInventoryItemViewModel()
                } else {
                    it
                }
            }

            mutableState.update {
                it.copy(
                    inventoryItems = items
                )
            }
        }
    }

    /**
     * Empties the parsed import, file name, file and flags, then asks the repository to drop the
     * stored file path.
     */
    fun onClearCsvData() {
        mutableState.update {
            it.copy(
                importInventoryItems = emptyList(),
                fileName = "",
                importFile = null,
                invalidImportFile = false,
                loadingCsvData = false
            )
        }
        clearCsvFile()
    }

    /**
     * The repository returns the updated item or null. On null the loaded list is left unchanged;
     * otherwise that row is replaced in place. Any failure only sends an error notice.
     */
    fun updateTaxableInventoryItem(id: Int, taxable: Boolean) {
        screenModelScope.launchDefault {
            try {
                val updatedInventoryItem = inventoryRepository.updateTaxableInventoryItem(id, taxable)

                val items = mutableListOf<InventoryItemViewModel>()
                updatedInventoryItem?.let { updateTaxableInventoryItem ->
                    state.value.inventoryItems.forEach { inventoryItemViewModel ->
                        if (inventoryItemViewModel.id == id) {
                            items.add(updateTaxableInventoryItem.toInventoryItemViewModel())
                        } else {
                            items.add(inventoryItemViewModel)
                        }
                    }
                }

                if (updatedInventoryItem != null) mutableState.update {
                    it.copy(
                        inventoryItems = items
                    )
                }
            } catch (ex: Exception) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.unexpected_error.localized(),
                        message = "",
                        type = NotificationType.ERROR
                    )
                )
            }
        }
    }

    /**
     * Drops one parsed import row by its CSV row number. Submit stays allowed only while rows
     * remain, so removing the last one disables it.
     */
    fun removeInventoryItem(rowId: Int) {
        val filterInventoryItems = state.value.importInventoryItems.filter { it.rowId != rowId }
        mutableState.update {
            it.copy(
                importInventoryItems = filterInventoryItems,
                allowSubmit = filterInventoryItems.isNotEmpty()
            )
        }
    }

    fun onImportData() {
        screenModelScope.launchDefault {
            importData()
        }
    }

    fun onCloseMigrationCategoryModal() {
        mutableState.update { it.copy(showCategoryMigrationModal = false) }
    }

    /**
     * On failure the modal stays open and movingItems is kept, since moveItems has already sent
     * the error. On success the count is read before movingItems is emptied, and the reload to
     * page 0 is launched before the modal closes.
     */
    fun onSaveMigrationCategoryId() {
        screenModelScope.launchDefault {
            val result = moveItems()
            if (!result) return@launchDefault

            onSearchInventoryItems(state.value.queryInventoryItems)

            val quantity = state.value.movingItems.size

            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.migration_successful.localized(),
                    message = MR.plurals.your_inventory_items_migrated.localized(
                        Locale.getDefault(),
                        quantity,
                        quantity
                    ),
                    type = NotificationType.SUCCESS
                )
            )

            mutableState.update {
                it.copy(
                    selectedCategory = state.value.selectedCategory,
                    movingItems = listOf(),
                    showCategoryMigrationModal = false
                )
            }
        }
    }

    /**
     * Replaces the pending move whose item has the same id; moves for other items keep their
     * order.
     */
    fun onUpdateMovingItem(item: MoveInventoryItem) {
        val movingItems = state.value.movingItems.map {
            if (it.item.id == item.item.id) {
                item
            } else {
                it
            }
        }

        mutableState.update {
            it.copy(movingItems = movingItems)
        }
    }

    /**
     * Loads the store's custom part names for the selected category into otherParts. With no
     * category selected, nothing happens.
     */
    internal fun getOtherPartItems(storeId: Int, fetchInventoryItem: Boolean = true) {
        screenModelScope.launchDefault {
            val selectedCategory = state.value.selectedCategory ?: return@launchDefault

            val mOtherItems = inventoryRepository.getInventoryOtherPartsByStore(
                category = selectedCategory,
                storeId = storeId,
            )

            mutableState.update {
                it.copy(
                    otherParts = mOtherItems.map {
                        it.name
                    },
                )
            }

            // The default path reloads the table from page 0 right after the names (a page asked
            // with the old names is dropped), with no edit-mode or selection changes.
            if (fetchInventoryItem) {
                onSearchInventoryItems(state.value.queryInventoryItems)
            } else {
                // A non-default, non-empty item selection moves to the last other part
                if (state.value.selectedCategoryItem != getCategoryFirstItem() && !state.value.selectedCategoryItem.isNullOrEmpty() && mOtherItems.isNotEmpty()) {
                    mutableState.update {
                        it.copy(selectedCategoryItem = mOtherItems.last().name)
                    }
                }

                // Outside edit mode with no checked rows, the table is emptied, the selection
                // cleared and paging restarted. Page 0 is then fetched in this same coroutine
                // rather than through onSearchInventoryItems.
                if (!state.value.isEditMode && state.value.checkedRows.isEmpty()) {
                    mutableState.update {
                        it.copy(
                            queryInventoryOffset = 0,
                            inventoryItems = listOf(),
                            checkedRows = listOf(),
                            allowFetchMoreInventoryItems = true,
                        )
                    }
                    fetchInventoryItemsData(storeId)
                }
            }
        }
    }

    /**
     * Loads the next page of device models for the current model query, device types and brands,
     * then the store's other device names. Model and other-device failures share showError, which
     * stops model paging and sends an error notice each time it runs.
     */
    private fun fetchDeviceModelsData() {
        screenModelScope.launchDefault {
            suspend fun showError() {
                mutableState.update {
                    it.copy(
                        allowFetchMoreModels = false
                    )
                }
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.unexpected_error.localized(),
                        "",
                        NotificationType.ERROR
                    )
                )
            }
            try {
                // Selected device type names are uppercased with spaces turned into underscores
                // before conversion, so "Two Words" becomes "TWO_WORDS".
                val itemsDeviceModel = inventoryRepository.getDeviceModels(
                    storeId = state.value.store.id,
                    query = state.value.query,
                    deviceTypes = state.value.selectedDeviceType.orEmpty().map { deviceType ->
                        toDeviceTypes(deviceType.uppercase().replace(" ", "_"))
                    },
                    brandNames = state.value.selectedBrands.orEmpty(),
                    limit = state.value.modelsLimit,
                    offset = state.value.modelsOffset
                )

                // An empty page means there is nothing more to load
                if (itemsDeviceModel.deviceModels.isEmpty()) {
                    mutableState.update { inventoryState ->
                        inventoryState.copy(
                            allowFetchMoreModels = false
                        )
                    }
                    return@launchDefault
                }

                // A page whose models are all loaded already is ignored. Otherwise its models are
                // appended and the offset grows by the page size, so with a limit of 100 two full
                // pages move it from 0 to 100 to 200. models keeps each name once even when
                // several brands share it.
                if (!state.value.allModels.containsAll(itemsDeviceModel.deviceModels)) {
                    val allModels = state.value.allModels + itemsDeviceModel.deviceModels
                    val allModelNames = allModels.map { it.name }.distinct()
                    val total = itemsDeviceModel.total
                    mutableState.update { stateModel ->
                        stateModel.copy(
                            allowFetchMoreModels = true,
                            modelsOffset = state.value.modelsOffset + itemsDeviceModel.deviceModels.size,
                            allModels = allModels,
                            models = allModelNames,
                            totalModels = total
                        )
                    }
                    // While all models are checked, the selection grows to include the new names
                    // and the table is refetched from offset 0 with the larger model list.
                    if (state.value.checkedAllModels) {
                        mutableState.update { stateModel ->
                            stateModel.copy(
                                checkedAllModels = true,
                                selectedModels = allModelNames,
                                queryInventoryOffset = 0,
                            )
                        }
                        fetchInventoryItemsData(storeId = state.value.store.id)
                    }
                }
            } catch (_: Exception) {
                showError()
                return@launchDefault
            }

            // Reached after a new or an already loaded page, but not after an empty page or a
            // model error, since both return early.
            try {
                val itemsOtherDevice = inventoryRepository.findOtherDeviceType(state.value.store.id)
                mutableState.update { stateModel ->
                    stateModel.copy(
                        otherDevices = itemsOtherDevice.map { item -> item.deviceName },
                    )
                }
            } catch (_: Exception) {
                showError()
            }
        }
    }

    /**
     * Gives the display name of the first part type of the selected category, or an empty string
     * with no category. getOtherPartItems compares it with selectedCategoryItem to tell the
     * default entry from a chosen one. Throws if that category's list is empty.
     */
    internal fun getCategoryFirstItem(): String {
        return when (state.value.selectedCategory) {
            CheckinInventoryCategories.PARTS -> {
                state.value.partsList.first().toDisplayName()
            }

            CheckinInventoryCategories.ACCESSORIES -> {
                state.value.accessoriesList.first().toDisplayName()
            }

            CheckinInventoryCategories.SERVICES -> {
                state.value.servicesList.first().toDisplayName()
            }

            else -> ""
        }
    }

    /**
     * Returns the fixed part type list for the selected category, or an empty list when no
     * category is selected.
     */
    private fun getPartTypes(): List<CheckinInventoryPartTypes> {
        return when (state.value.selectedCategory) {
            CheckinInventoryCategories.PARTS -> {
                state.value.partsList
            }

            CheckinInventoryCategories.ACCESSORIES -> {
                state.value.accessoriesList
            }

            CheckinInventoryCategories.SERVICES -> {
                state.value.servicesList
            }

            else -> {
                emptyList()
            }
        }
    }

    /**
     * The removal runs in the background; callers do not wait for it.
     */
    private fun clearCsvFile() {
        screenModelScope.launchDefault {
            inventoryRepository.removeFilePath()
        }
    }

/**
 * Holds the paged inventory list and its summary totals, and grows the list one page at a time.
 */
    // Returns true when the fetched page contained items.
    internal suspend fun fetchInventoryItemsData(storeId: Int): Boolean = coroutineScope {
        // A reply to a query or filters changed meanwhile is dropped, so it can't mix into the new list.
        fun State.asked() = listOf(queryInventoryItems, queryInventoryOffset, selectedCategory, selectedCategoryItem, selectedDeviceType, selectedBrands, selectedModels, otherParts)
        // Snapshots the query, offset and all filters before the request, and uses the reply only
        // if the snapshot still matches afterwards. Page size is queryInventoryLimit, 50 by
        // default: from offset 0 a full page moves the offset to 50, a page of 20 then moves it to
        // 70, and an empty page stops further paging.
        val asked = state.value.asked()
        try {
            val result = inventoryRepository.findInventoryItemsByStore(
                storeId = storeId,
                category = state.value.selectedCategory ?: CheckinInventoryCategories.PARTS,
                partTypes = getPartType(),
                deviceTypes = state.value.selectedDeviceType?.map { it.trim().replace(" ", "_").uppercase().toDeviceTypes() } ?: emptyList(),
                brandNames = state.value.selectedBrands ?: emptyList(),
                modelNames = state.value.selectedModels ?: emptyList(),
                limit = state.value.queryInventoryLimit,
                offset = state.value.queryInventoryOffset,
                query = state.value.queryInventoryItems
            )
            // Compared after the request returns; any change made meanwhile returns false and
            // leaves state untouched.
            if (state.value.asked() != asked) return@coroutineScope false
            // true means the page had items, even if they were already listed and nothing was
            // added.
            if (result.items.isNotEmpty()) {
                val viewModels = result.items.map { it.toInventoryItemViewModel() }

                // Rows are compared as whole view models, so a page equal to rows already shown
                // changes nothing.
                if (!state.value.inventoryItems.containsAll(viewModels)) {
                    val summary = result.countSummary
                    mutableState.update {
                        // Checked again within the update: a page that landed meanwhile is not counted twice.
                        if (it.asked() != asked || it.inventoryItems.containsAll(viewModels)) return@coroutineScope it.asked() == asked
                        // distinct drops a row repeated across pages, while the offset still grows
                        // by the full page size.
                        it.copy(
                            inventoryItems = (it.inventoryItems + viewModels).distinct(),
                            queryInventoryOffset = it.queryInventoryOffset + result.items.size,
                            queryInventoryTotalRows = summary.totalItems,
                            queryInventoryTotalInOrders = summary.totalInOrders,
                            queryInventoryTotalOnShelf = summary.totalOnShelf,
                            queryInventoryAvgCost = summary.averageUnitCost,
                            queryInventoryAvgPrice = summary.averageSellingPrice
                        )
                    }

                    // While allChecked is on, the ids of the new page are added to the selection,
                    // so a check-all also covers rows loaded later.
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
                // An empty page still copies the repository's totals and turns off further paging
                // until the next search resets it.
                val summary = result.countSummary
                mutableState.update {
                    it.copy(
                        queryInventoryTotalRows = summary.totalItems,
                        queryInventoryTotalInOrders = summary.totalInOrders,
                        queryInventoryTotalOnShelf = summary.totalOnShelf,
                        queryInventoryAvgCost = summary.averageUnitCost,
                        queryInventoryAvgPrice = summary.averageSellingPrice,
                        allowFetchMoreInventoryItems = false
                    )
                }
                false
            }
        } catch (e: Exception) {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.unexpected_error.localized(),
                    message = "",
                    type = NotificationType.ERROR,
                )
            )
            false
        }
    }

    /**
     * The part type text is uppercased with spaces as underscores and compared to every
     * CheckinInventoryPartTypes entry. With no match it is kept as customPartType and partType is
     * null; with a match it is the other way round. The result is always marked active.
     */
    fun InventoryItemViewModel.toInventoryItem(): InventoryItem {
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

    /**
     * Chooses which part type names the item query filters on. A catch-all item, matched without
     * regard to case, expands to that list's display names plus the custom other parts. A specific
     * item is sent alone. With no item, the selected category's full list plus other parts is
     * used, and no category gives an empty list.
     */
    private fun getPartType(): List<String> {
        return when (state.value.selectedCategoryItem?.lowercase()) {
            "all parts" -> state.value.partsList.map { it.toDisplayName() } + state.value.otherParts
            "all services" -> state.value.servicesList.map { it.toDisplayName() } + state.value.otherParts
            "all accessories" -> state.value.accessoriesList.map { it.toDisplayName() } + state.value.otherParts
            else -> {
                if (state.value.selectedCategoryItem != null) {
                    listOf(state.value.selectedCategoryItem ?: "")
                } else {
                    when (state.value.selectedCategory) {
                        CheckinInventoryCategories.PARTS -> state.value.partsList.map { it.toDisplayName() } + state.value.otherParts
                        CheckinInventoryCategories.ACCESSORIES -> state.value.accessoriesList.map { it.toDisplayName() } + state.value.otherParts
                        CheckinInventoryCategories.SERVICES -> state.value.servicesList.map { it.toDisplayName() } + state.value.otherParts
                        else -> emptyList()
                    }
                }
            }
        }
    }

    /**
     * allowSaveNewItem needs a draft with a name and a part type, a category, a device type
     * selection, and no SKU, name or category item error. If the device is not an other device and
     * both brands and models are chosen, parts and accessories also need at least one SKU while
     * services do not. Without brands or models, or for an other device, the SKU requirement is
     * skipped. Example: a named, typed parts draft with brands and models chosen but no SKU gives
     * false.
     */
    private fun setAllowSaveNewItem() {
        if (state.value.newInventoryItem != null &&
            state.value.newInventoryItem!!.name.isNotBlank() &&
            state.value.newInventoryItem?.partType.isNullOrBlank().not() &&
            state.value.selectedCategory?.toDisplayName().isNullOrBlank().not() &&
            state.value.selectedDeviceType != null &&
            state.value.hasSkuError.not() &&
            state.value.hasItemError.not() &&
            state.value.hasCategoryItemError.not()
        ) {
            if (state.value.isOtherDevice.not() && state.value.selectedBrands.isNullOrEmpty().not() && state.value.selectedModels.isNullOrEmpty().not()) {
                when (state.value.selectedCategory) {
                    CheckinInventoryCategories.PARTS, CheckinInventoryCategories.ACCESSORIES -> {
                        mutableState.update {
                            it.copy(
                                allowSaveNewItem = state.value.newInventoryItem!!.skus.isNotEmpty()
                            )
                        }
                    }

                    else -> {
                        mutableState.update {
                            it.copy(
                                allowSaveNewItem = true
                            )
                        }
                    }
                }
            } else {
                mutableState.update {
                    it.copy(
                        allowSaveNewItem = true
                    )
                }
            }
        } else {
            mutableState.update { it.copy(allowSaveNewItem = false) }
        }
    }

    /**
     * Validates the parsed CSV in two passes. The first pass collects every brand and model name
     * for one lookup each; the second builds an InventoryItemCsv per data row, with itemValid set
     * from brands, models, device types, part type, SKUs and name length. Invalid rows are kept
     * and flagged, not dropped. A missing header gives index -1 and reading it throws, as does a
     * row with an unknown category; either way the whole file fails with an import error and
     * onImportEnds clears the import.
     */
    private suspend fun processDataFile(data: List<List<String>>?) = coroutineScope {
        // loadingCsvData is set only when there is data, so the empty case goes straight to the
        // error notice.
        mutableState.update {
            it.copy(
                loadingCsvData = !data.isNullOrEmpty(),
            )
        }

        if (data.isNullOrEmpty()) {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.data_import_error.localized(),
                    message = MR.strings.cant_import_data.localized(),
                    type = NotificationType.ERROR,
                ),
            )
            return@coroutineScope
        }

        try {
            // The first row must be the header. Column positions are looked up by its texts, so
            // the columns may come in any order.
            val columnsHeader: List<String> = data.first()

            val inventoryCategories: MutableList<String> = mutableListOf()
            val inventoryDeviceTypes: MutableList<String> = mutableListOf()
            val inventoryBrands: MutableList<String> = mutableListOf()
            val inventoryModels: MutableList<String> = mutableListOf()
            val inventoryPartTypes: MutableList<String> = mutableListOf()

            val inventoryRows: MutableList<InventoryItemCsv> = mutableListOf()

            // Known part types are kept as enum names and the custom other parts are normalized
            // the same way, so a row's part type cell matches after trimming, turning spaces into
            // underscores and uppercasing.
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
            // Header texts must match exactly, including case and spacing; indexOfFirst returns -1
            // for a missing one.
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
                    // Brand and model cells may list several names separated by "|". The names
                    // from every row are gathered, with duplicates removed, so getBrandsByName and
                    // getModelsByName run once for the whole file.
                    inventoryBrands.addAll(row[brandMatchingColumnIndex].split("|").map(String::trim))
                    inventoryModels.addAll(row[modelMatchingColumnIndex].split("|").map(String::trim))
                    inventoryCategories.add(row[inventoryCategoryColumnIndex].trim())
                    inventoryDeviceTypes.add(row[inventoryTypeMatchingColumnIndex].trim())
                    inventoryPartTypes.add(row[inventoryPartTypeColumnIndex].trim())
                }
            }

            val brandsList = getBrandsByName(inventoryBrands.distinct())
            val modelsList = getModelsByName(inventoryModels.distinct())

            // Keeps only the categories that appear in the file, compared after uppercasing and
            // turning spaces into underscores.
            val onDatabaseInventoryCategories = state.value.categoriesList.filter { category ->
                inventoryCategories.map { it.uppercase().replace(" ", "_") }.contains(category.toString())
            }

            // Configurations are fetched only for the brands that matched by name; getCsvBrands
            // then uses them to keep the brands valid for the row's device types.
            val brandsConfigList = getBrandsConfiguration(brandsList.map { brand -> brand.id })

            data.forEachIndexed { rowIndex, row ->
                if (rowIndex > 0) {
                    // A row whose category matches none fails the whole import through the
                    // exception below, not just that row.
                    val category = onDatabaseInventoryCategories.firstOrNull { category ->
                        category.toString() ==
                            row[inventoryCategoryColumnIndex].trim().replace(" ", "_").uppercase()
                    }
                    val partType = allInventoryPartTypes.firstOrNull { part ->
                        part == row[inventoryPartTypeColumnIndex].trim().replace(" ", "_").uppercase()
                    }
                    val deviceTypes = row[inventoryTypeMatchingColumnIndex].split("|")
                    if (category == null) {
                        throw IllegalArgumentException("Row $rowIndex doesn't have category type")
                    }
                    // Device types are resolved first because both brand and model matching filter
                    // by them, and phase 2 limits models to the ids of the brands matched in phase
                    // 1.
                    val deviceTypesStrings = getCsvDeviceTypes(deviceTypes, category)
                    val chosenDeviceTypes = deviceTypesStrings.map { item ->
                        item.uppercase().replace(" ", "_").toDeviceTypes()
                    }

                    // Phase 1
                    val brandsMatches = getCsvBrands(
                        csvBrands = row[brandMatchingColumnIndex].split("|"),
                        brands = brandsList,
                        deviceTypes = chosenDeviceTypes,
                        categoryType = category,
                        brandConfigurations = brandsConfigList,
                    )
                    // Phase 2
                    val matchedModels = getCsvDeviceModels(
                        csvModels = row[modelMatchingColumnIndex].split("|"),
                        models = modelsList,
                        brandIds = brandsMatches.deviceBrands.map { it.id },
                        categoryType = category,
                        deviceTypes = chosenDeviceTypes,
                    )

                    val skus = row[inventorySkusColumnIndex].split("|").filter { skusInputs ->
                        skusInputs.isNotBlank()
                    }
                    // A row's SKUs must not already exist in the store's SKU list, and rows
                    // outside services also need at least one SKU. That list is only filled by
                    // showImportModal(true) and is empty otherwise.
                    val verifiedSkus = if (category == CheckinInventoryCategories.SERVICES) {
                        areSkusDbNotDuplicated(skus)
                    } else {
                        areSkusDbNotDuplicated(skus) && skus.isNotEmpty()
                    }

                    // A name of 500 characters or more makes the row invalid; 499 passes and 500
                    // fails.
                    val isItemValid =
                        brandsMatches.invalidBrandNames.isEmpty() &&
                            matchedModels.invalidModelNames.isEmpty() &&
                            deviceTypesStrings.isNotEmpty() &&
                            partType != null &&
                            verifiedSkus &&
                            row[inventoryItemNameColumnIndex].length < 500
                    // Number and flag cells go through getInt, getBoolean and getDouble. The row
                    // keeps its CSV row number so removeInventoryItem can delete it later.
                    inventoryRows.add(
                        InventoryItemCsv(
                            rowId = rowIndex,
                            name = row[inventoryItemNameColumnIndex],
                            brands = brandsMatches.deviceBrands,
                            models = matchedModels.deviceModels,
                            deviceType = deviceTypesStrings,
                            categoryType = category.toString(),
                            partType = partType,
                            onShelf = row[inventoryOnShelfColumnIndex].getInt(),
                            inOrder = row[inventoryInOrdersColumnIndex].getInt(),
                            taxes = row[inventoryTaxableColumnIndex].getBoolean(),
                            cost = row[inventoryCostColumnIndex].getDouble(),
                            sellingPrice = row[inventorySellingPriceColumnIndex].getDouble(),
                            itemValid = isItemValid,
                            skus = skus,
                            trackInventory = row[inventoryTrackInventoryColumnIndex].getBoolean(),
                        ),
                    )
                    // Per-row diagnostics go to standard output; the error details are printed
                    // only for invalid rows.
                    println("Inventory import row: $rowIndex ")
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
            // Parsing ends with loading off, and submitting is allowed whenever at least one row
            // was built, valid or not.
            mutableState.update {
                it.copy(
                    loadingCsvData = false,
                    importInventoryItems = inventoryRows,
                    allowSubmit = inventoryRows.isNotEmpty(),
                )
            }
        } catch (e: Exception) {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.data_import_error.localized(),
                    message = MR.strings.cant_import_data.localized(),
                    type = NotificationType.ERROR,
                ),
            )
            // onImportEnds also clears the rows and the file name and removes the stored file
            // path.
            onImportEnds()
        }
    }

    // "all" expands to every device type, but only for the services category.
    private fun getCsvDeviceTypes(
        csvDeviceTypes: List<String>,
        categoryType: CheckinInventoryCategories,
    ): List<String> {
        // Maps a split Device Type cell to DeviceTypes names. A single value matches after
        // uppercasing and turning spaces into underscores, and "all" outside services is treated
        // as a name. Several values are checked only if at least one matches; unmatched values are
        // then skipped, and with no match at all the result is empty. Example: values A and Z,
        // where only A is a type, give just A.
        val validAllCategory = CheckinInventoryCategories.SERVICES
        val deviceTypes = DeviceTypes.entries.map { it.toString() }
        val result = mutableListOf<String>()

        if (csvDeviceTypes.size == 1) {
            if (csvDeviceTypes[0].lowercase() == "all"
                && categoryType == validAllCategory
            ) {
                result.addAll(deviceTypes)
            } else {
                deviceTypes.firstOrNull {
                    it == csvDeviceTypes[0].uppercase().replace(" ", "_")
                }?.also { result.add(it) }
            }
        } else {
            val normalizedDeviceTypes = csvDeviceTypes.map { it.uppercase().replace(" ", "_") }
            val anyMatch = deviceTypes.any { normalizedDeviceTypes.contains(it) }
            if (anyMatch) {
                csvDeviceTypes.forEach { deviceTypeSplit ->
                    deviceTypes.firstOrNull {
                        it == deviceTypeSplit.uppercase().replace(" ", "_")
                    }?.also { deviceType ->
                        result.add(deviceType)
                    }
                }
            }
        }
        return result.toList()
    }

    // Brand names are compared lowercased and without spaces; only brands configured
    // for one of the given device types are considered.
    private fun getCsvBrands(
        csvBrands: List<String>,
        brands: List<DeviceBrand>,
        deviceTypes: List<DeviceTypes>,
        categoryType: CheckinInventoryCategories,
        brandConfigurations: List<DeviceBrandConfiguration>,
    ): ImportInventoryBrandResult {
        // A single "all" selects every configured brand only for accessories and services; for
        // parts it is matched as a brand name. One unmatched name goes to invalidBrandNames. With
        // several names, unmatched ones are listed as invalid only when at least one name matched;
        // when none match, both lists stay empty. Example: "A|Z" where only A is configured gives
        // valid [A] and invalid ["z"].
        val validAllCategory = listOf(
            CheckinInventoryCategories.ACCESSORIES,
            CheckinInventoryCategories.SERVICES,
        )
        // Brands are limited to those with a configuration for one of the row's device types, so a
        // store brand not configured for those types is not matched.
        val configurations = brandConfigurations.filter { deviceTypes.contains(it.type) }
        val configurationsBrandIds = configurations.map { it.brandId }
        val brandsFiltered = brands.filter { it.id in configurationsBrandIds }
        val csvBrandsNormalizedNames = csvBrands.map {
            it.lowercase().trim().replace(" ", "")
        }
        val validBrands = mutableListOf<DeviceBrand>()
        val invalidBrands = mutableListOf<String>()

        if (csvBrands.size == 1) {
            if (csvBrands[0].lowercase()
                    .trim()
                    .replace(" ", "") == "all"
                && categoryType in validAllCategory
            ) {
                validBrands.addAll(brandsFiltered)
            } else {
                brandsFiltered.firstOrNull {
                    it.name.lowercase().trim().replace(" ", "") ==
                            csvBrandsNormalizedNames[0]
                }?.also {
                    validBrands.add(it)
                } ?: invalidBrands.add(csvBrandsNormalizedNames[0])
            }
        } else {
            val anyMatch = brandsFiltered.any {
                csvBrandsNormalizedNames.contains(
                    it.name.lowercase().trim().replace(" ", "")
                )
            }
            if (anyMatch) {
                csvBrandsNormalizedNames.forEach { brandSplit ->
                    brandsFiltered.firstOrNull {
                        it.name.lowercase().trim().replace(" ", "") == brandSplit
                    }?.also { brand ->
                        validBrands.add(brand)
                    } ?: invalidBrands.add(brandSplit)
                }
            }
        }
        return ImportInventoryBrandResult(
            invalidBrandNames = invalidBrands.distinct(),
            deviceBrands = validBrands,
        )
    }

    // Model names are compared lowercased and without spaces; only models of the given
    // device types and brands are considered.
    private fun getCsvDeviceModels(
        csvModels: List<String>,
        models: List<DeviceModel>,
        brandIds: List<Int>,
        categoryType: CheckinInventoryCategories,
        deviceTypes: List<DeviceTypes>,
    ): ImportInventoryModelResult {
        // A single "all" selects every model of the row's device types and matched brands, for any
        // of the three categories. Unmatched names follow the brand rules: a single unmatched name
        // is invalid, and several are listed only when one of them matched. With no matched brands
        // the filtered list is empty, so no model can match.
        val csvModelsNormalizedNames = csvModels.map {
            it.lowercase().trim().replace(" ", "")
        }
        val validAllCategory = listOf(
            CheckinInventoryCategories.PARTS,
            CheckinInventoryCategories.ACCESSORIES,
            CheckinInventoryCategories.SERVICES,
        )
        val modelsFiltered = models.filter {
            // A model must be of one of the row's device types and belong to one of the matched
            // brands.
            it.type in deviceTypes && it.brandId in brandIds
        }
        val validModels = mutableListOf<DeviceModel>()
        val invalidModelNames = mutableListOf<String>()

        if (csvModels.size == 1) {
            if (csvModels[0].lowercase()
                    .trim()
                    .replace(" ", "") == "all"
                && categoryType in validAllCategory
            ) {
                validModels.addAll(modelsFiltered)
            } else {
                modelsFiltered.firstOrNull {
                    it.name.lowercase().trim().replace(" ", "") ==
                            csvModelsNormalizedNames[0]
                }?.also {
                    validModels.add(it)
                } ?: invalidModelNames.add(csvModelsNormalizedNames[0])
            }
        } else {
            val anyMatch = modelsFiltered.any {
                csvModelsNormalizedNames.contains(
                    it.name.lowercase().trim().replace(" ", "")
                )
            }
            if (anyMatch) {
                csvModelsNormalizedNames.forEach { modelSplit ->
                    modelsFiltered.firstOrNull {
                        it.name.lowercase().trim().replace(" ", "") ==
                                modelSplit
                    }?.also { model ->
                        validModels.add(model)
                    } ?: invalidModelNames.add(modelSplit)
                }
            }
        }
        return ImportInventoryModelResult(
            invalidModelNames = invalidModelNames.distinct(),
            deviceModels = validModels,
        )
    }

    /**
     * True when none of the row's SKUs is already in the store. An empty SKU list also gives true;
     * the non-services rule adds the non-empty check separately.
     */
    private fun areSkusDbNotDuplicated(skus: List<String>): Boolean {
        return !state.value.inventorySkus.any { it in skus }
    }

    /**
     * Resets the import to its empty state, turns submit off and removes the stored file path.
     */
    internal fun onImportEnds() {
        mutableState.update {
            it.copy(
                importInventoryItems = emptyList(),
                invalidImportFile = false,
                loadingCsvData = false,
                fileName = "",
                allowSubmit = false,
            )
        }
        clearCsvFile()
    }

    /**
     * Collects every page for the current filters. Any exception reports an error and cancels
     * the calling job, so nothing is exported.
     */
    private suspend fun findAllInventoryItems(): List<InventoryItem> = coroutineScope {
        // Fetches in pages of 100 from offset 0 with an empty query, advancing by each page's
        // size. Example: 250 matches give pages of 100, 100 and 50 and stop after the short page;
        // exactly 200 need a third, empty call to stop.
        val allItems = mutableListOf<InventoryItem>()
        var offset = 0
        val limit = 100

        try {
            // Keep fetching pages until one comes back smaller than the limit
            var hasMore = true
            while (hasMore) {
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

                offset += result.items.size
                allItems.addAll(result.items)
                hasMore = result.items.size >= limit
            }
        } catch (e: Exception) {
            eventsMutableFlow.emit(Events.Notification(MR.strings.unexpected_error.localized(), "", NotificationType.ERROR))
            throw CancellationException(e.message)
        }

        allItems
    }

    private fun createInventoryReport(inventoryReportInfo: InventoryReportPresentation) {
        // Uses the same fixed temp path that onDownloadPdfInventory passes to Pdf.saveReportPDF,
        // so the two must stay in step.
        val path = Resources.temp + "/Inventory-Report.pdf"
        // The PDF is built on the calling thread. Only the notification is sent from the
        // coroutine. A result other than 1 is reported here as an error; success is reported
        // once the report is saved.
        val result = Pdf.createInventoryReportPDF(Resources.path, path, inventoryReportInfo)
        if (result != 1) screenModelScope.launchDefault {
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
     * A regular device is one that is not in other-device mode and not a selection of exactly
     * "Other". For it, adding needs a category, device types and non-empty brand and model lists,
     * and in edit mode with an item on edition the answer comes later from
     * validateMoveInventoryItem. For an other device only a category and device types are needed;
     * device types ["Other"] with no brands still allow adding once a category is set.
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
                        allowAddNewItem = false,
                    )
                }
            }
        } else {
            mutableState.update {
                it.copy(
                    allowAddNewItem = state.value.selectedCategory != null &&
                        state.value.selectedDeviceType != null,
                )
            }
        }
    }

    /**
     * Allows the move only when the selection holds a model the item is not yet linked to.
     * Example: item models [A, B] with selection [B, C] give true because of C; selection [A]
     * gives false, and so does an empty one.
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

    /**
     * Null types restore every brand name. Otherwise the names come from configurations for any of
     * the types, once each and in configuration order, and types with no configuration add none.
     * Chosen brands no longer offered are dropped, and models are rebuilt for the chosen brands,
     * or for all offered brands when none remain chosen.
     */
    private fun getBrands(type: List<String>?) {
        val types = type?.map {
            it.uppercase().replace(" ", "_").toDeviceTypes()
        }
        val brands = arrayListOf<String>()
        if (types != null){
            val values = state.value.brandConfigurations.filter {
                types.contains(it.type)
            }
            if (values.isNotEmpty()){
                values.forEach { config ->
                    val data = state.value.allBrands.firstOrNull {
                        it.id == config.brandId
                    }
                    if (data != null && !brands.contains(data.name)) brands.add(data.name)
                }
            }
        }else{
            state.value.allBrands.forEach {
                brands.add(it.name)
            }
        }

        val selected = arrayListOf<String>()
        state.value.selectedBrands?.forEach {
            // Chosen brands keep their chosen order.
            if (it in brands) selected.add(it)
        }
        mutableState.update { it.copy(brands = brands, selectedBrands = selected) }
        getModels(selected.ifEmpty { brands })
    }

    /**
     * Model names come from allModels, limited to the selected device types when there is a
     * selection and then to the given brands by name, once each. An empty brand list lists every
     * loaded model name with no type filter. Chosen models missing from the new list are dropped.
     */
    private fun getModels(brands: List<String>) {
        val models = arrayListOf<String>()
        val values = arrayListOf<DeviceModel>()
        val types = state.value.selectedDeviceType?.map {
            it.uppercase().replace(" ", "_").toDeviceTypes()
        } ?: emptyList()
        when {
            state.value.selectedDeviceType != null -> {
                val data = state.value.allModels.filter { it.type in types }
                data.forEach {
                    if (!values.contains(it)) values.add(it)
                }
            }
            else -> values.addAll(state.value.allModels)
        }
        if (brands.isNotEmpty()){
            brands.forEach { name ->
                val item = state.value.allBrands.firstOrNull { it.name == name }
                if (item != null){
                    val data = values.filter { it.brandId == item.id }
                    data.forEach { model ->
                        if (!models.contains(model.name)) models.add(model.name)
                    }
                }
            }
        }else{
            state.value.allModels.forEach {
                models.add(it.name)
            }
        }
        val selected = arrayListOf<String>()
        state.value.selectedModels?.forEach {
            if (models.contains(it)) selected.add(it)
        }
        mutableState.update { it.copy(models = models, selectedModels = selected) }
    }

    /**
     * Public entry for a model search; searchModels resets model paging before fetching.
     */
    fun onSearchModels(query: String) {
        searchModels(query)
    }

    private fun searchModels(query: String) {
        // Reset the loaded models and paging before fetching results for the new query
        mutableState.update {
            it.copy(
                query = query,
                modelsOffset = 0,
                allowFetchMoreModels = true,
                allModels = arrayListOf(),
                models = arrayListOf(),
                totalModels = 0
            )
        }
        // The fetch reads the query and the zero offset just stored.
        fetchDeviceModelsData()
    }

    /**
     * Disables each device type that none of the chosen brands has a configuration for. Example:
     * chosen brands configured only for types X and Y leave every other DeviceTypes entry
     * disabled. If the chosen brands match no configuration, or none are chosen, nothing is
     * disabled.
     */
    private fun setDisabledDeviceTypes() {
        val configurations = arrayListOf<DeviceBrandConfiguration>()
        if (state.value.selectedBrands != null && state.value.selectedBrands!!.isNotEmpty()){
            state.value.selectedBrands!!.forEach { brand ->
                val item = state.value.allBrands.firstOrNull { it.name == brand }
                if (item != null) state.value.brandConfigurations.forEach { config ->
                    if (config.brandId == item.id && !configurations.contains(config)) configurations.add(config)
                }
            }
            val values = arrayListOf<DeviceTypes>()
            if (configurations.isNotEmpty()){
                DeviceTypes.entries.forEach { type ->
                    val item = configurations.firstOrNull { it.type == type }
                    if (item == null) values.add(type)
                }
            }
            mutableState.update { it.copy(disabledDeviceTypes = values) }
        }else{
            mutableState.update { it.copy(disabledDeviceTypes = emptyList()) }
        }
    }

    /**
     * The edit draft may be saved when it has a name, there is no SKU or name error, and, for
     * parts and accessories, it has at least one SKU. With no draft the answer is false. The
     * result goes into saveNewItem, not allowSaveNewItem.
     */
    private fun setAllowSaveUpdateItem(){
        val allowItem = state.value.updateInventoryItem?.let {
            it.name.isNotBlank() && !state.value.hasSkuError && !state.value.hasItemError && when(state.value.selectedCategory){
                CheckinInventoryCategories.PARTS, CheckinInventoryCategories.ACCESSORIES -> it.skus.isNotEmpty()
                else -> true
            }
        } ?: false
        mutableState.update { it.copy(saveNewItem = allowItem) }
    }

    /**
     * Sends all pending moves in one repository call. Success clears checkedRows and returns true
     * but leaves movingItems for the caller to clear. An empty list returns false without any
     * notice, and a failure sends an error and returns false.
     */
    private suspend fun moveItems(): Boolean {
        return coroutineScope {
            if (state.value.movingItems.isNotEmpty()) {
                try {
                    inventoryRepository.moveInventoryItems(state.value.movingItems)
                    mutableState.update { it.copy(checkedRows = emptyList()) }
                    return@coroutineScope true
                } catch (e: Exception) {
                    eventsMutableFlow.emit(Events.Notification(MR.strings.unexpected_error.localized(),"",  NotificationType.ERROR))
                }
            }
            false
        }
    }

/**
 * Writes the item and then its SKUs as two calls, so if the first fails the SKUs are not written.
 * Needs a non-null draft, which onUpdateInventoryItem checks before calling.
 */
private suspend fun updateInventoryItem() {
        coroutineScope {
            inventoryRepository.updateInventoryItem(state.value.updateInventoryItem!!.toInventoryItem())
            inventoryRepository.updateInventorySkus(state.value.updateInventoryItem!!.toInventoryItem())
        }
    }

    /**
     * A blank path is ignored. The extension is compared exactly, so only a file with a lowercase
     * csv extension is parsed; any other file is recorded with invalidImportFile set. The file and
     * its name are stored after parsing whether parsing succeeded or not, and loading turns off at
     * the end.
     */
    fun onFileDropped(path: String) {
        if (path.isNotBlank()) {
            launchDefault(screenModelScope) {
                mutableState.update { it.copy(loadingCsvData = true) }
                val file = File(path)
                val extensionAllowed = "csv"
                var validFile = false
                if (extensionAllowed == file.extension) {
                    val result = importCsv(path)
                    processDataFile(result)
                    validFile = true
                }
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

    /**
     * Signals for the screen: quick-inventory close, quick-inventory success, and a notification
     * whose type defaults to success.
     */
    sealed class Events {
        data object CloseQuickInventory : Events()
        data object SuccessQuickInventory : Events()
        data class Notification(
            val title: String, val message: String,
            val type: NotificationType = NotificationType.SUCCESS
        ) : Events()
    }

    /**
     * All screen data in one immutable value, replaced through copy. A null selection means not
     * chosen yet, which differs from an empty list: some checks need non-null lists and others
     * need non-empty ones.
     */
    data class State(
        val store: Store = Store(),
        val loading: Boolean = true,
        val saving: Boolean = false,
//      For Inventory
        val categoriesList: List<CheckinInventoryCategories> = CheckinInventoryCategories.entries,
        val partsList: List<CheckinInventoryPartTypes> = INVENTORY_PARTS,
        val servicesList: List<CheckinInventoryPartTypes> = INVENTORY_SERVICES,
        val accessoriesList: List<CheckinInventoryPartTypes> = INVENTORY_ACCESSORIES,
//      Table State
        val selectedCategory : CheckinInventoryCategories? = CheckinInventoryCategories.entries.firstOrNull(),
        val originalCategory : CheckinInventoryCategories? = CheckinInventoryCategories.entries.firstOrNull(),
        val selectedCategoryItem : String? = null,
        val deviceTypesList: List<String> = DeviceTypes.entries.map { it.toDisplayName() },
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
        // Whether the item being edited in its row may be saved (setAllowSaveUpdateItem)
        val saveNewItem : Boolean = false,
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
        val checkedRows: List<Int> = mutableListOf(),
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

/**
 * Members win over extensions, so inside the class mutableState is the protected member. Elsewhere
 * in the module this extension reaches it through stateUpdates.
 */
internal val InventoryTableScreenModel.mutableState get() = stateUpdates
