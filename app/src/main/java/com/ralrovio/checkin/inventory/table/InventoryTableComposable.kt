/*
 * Draws the inventory table screen from the state flow of InventoryTableScreenModel: a filter bar,
 * a totals row with add and move buttons, a table that scrolls sideways and pages downwards, and
 * dialogs for saving files, importing CSV rows and moving items to another category. User actions
 * go to the screen model. The composables here keep only UI-local state: open menus, a pending
 * save request, typed field text and running duplicate checks. Header, row, form and
 * import-preview cells share one set of column widths by index, which is why every table row lines
 * up.
 */
package com.ralrovio.checkin.inventory.table

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.adcentral.client.model.checkin.toDisplayName
import com.adcentral.client.model.device.toDisplayName
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.FileChooserDialog
import com.ralrovio.checkin.base.compose.SaveDialog
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.inventory.InventoryItemViewModel
import dev.icerock.moko.resources.compose.stringResource
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private val textColor = Color(0xFF434343)
// Table column widths: check, item, SKU, part type, inventory, shelf, orders, total, taxable, cost, price, actions
private val columns = listOf(50, 230, 230, 190, 100, 90, 90, 90, 100, 90, 90, 100).map { it.dp }

/**
 * The inventory table: filters (category, part type, device types, brands, models), search,
 * totals, the paged item list with inline editing, a new-item row, moving checked items, and the
 * CSV/PDF downloads and CSV import of [screenModel].
 */
@Composable
fun InventoryTableComposable(screenModel: InventoryTableScreenModel) {
    // collectAsState turns the model's flow into Compose state, so each new State value recomposes
    // this screen. Every read below uses that one snapshot.
    val state by screenModel.state.collectAsState()
    // A pending "save as" request: default file name and what to do with the chosen path
    var saveRequest by remember { mutableStateOf<Pair<String, (String) -> Unit>?>(null) }
    // Open flag for the overflow menu behind the three-dot icon.
    var optionsOpen by remember { mutableStateOf(false) }
    // "All …" and the category's part types, the store's own included
    val partItems = remember(state.selectedCategory, state.otherParts, state.partsList, state.accessoriesList, state.servicesList) {
        // With no category selected, the display name is empty and the first entry reads "All "
        // with only a trailing space.
        val all = "All ${state.selectedCategory?.toDisplayName().orEmpty()}"
        // Chosen by the category's name. Anything other than PARTS or ACCESSORIES, null included,
        // falls back to the services list. The store's own part types are appended after the
        // standard ones. distinct then drops repeats, so standard [A, B] plus store [B, C] gives
        // "All …", A, B, C.
        val parts = when (state.selectedCategory?.name) {
            "PARTS" -> state.partsList
            "ACCESSORIES" -> state.accessoriesList
            else -> state.servicesList
        }.map { it.toDisplayName() } + state.otherParts
        (listOf(all) + parts.distinct()).map { StringItem(it, it) }
    }

    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Category menu. With no category selected, the button shows the localized "na"
            // string. Each entry closes the menu before the model is told of the choice.
            SelectMenu(state.selectedCategory?.toDisplayName() ?: stringResource(MR.strings.na)) { close ->
                state.categoriesList.forEach { category ->
                    DropdownMenuItem(onClick = { close(); screenModel.onSetCategory(category) }) {
                        ComposableSingletonsInventoryTableComposable.categoryRowContent(category, state.selectedCategory?.toDisplayName())
                    }
                }
            }
            // partItems always starts with the "All …" entry, so first() cannot fail. With no part
            // type chosen, the button shows that entry.
            SelectMenu(state.selectedCategoryItem ?: partItems.first().text) { close ->
                partItems.forEach { item ->
                    DropdownMenuItem(onClick = { close(); screenModel.onSetCategoryItem(item.text) }) {
                        ComposableSingletonsInventoryTableComposable.itemRowContent(item, state.selectedCategoryItem)
                    }
                }
            }
            // A store's own device type ("Drone") is chosen alone, below the common ones.
            val otherDevice = state.selectedDeviceType?.firstOrNull()?.takeIf { state.isOtherDevice }
            // While a store device is selected, the common list shows nothing checked and the
            // button shows that device's name. Otherwise the button shows the fixed "Device type"
            // label and the count of checked types. Disabled types are mapped to display names so
            // they compare with the option strings.
            MultiSelectMenu(otherDevice ?: "Device type", state.deviceTypesList, if (state.isOtherDevice) emptyList() else state.selectedDeviceType.orEmpty(),
                disabled = state.disabledDeviceTypes.map { it.toDisplayName() }, extra = { OtherDeviceItems(screenModel, state) }) {
                // Choosing a common type first leaves store-device mode, then passes the whole new
                // selection list on.
                if (state.isOtherDevice) screenModel.setOtherDevice(false)
                screenModel.onSetDeviceType(it)
            }
            // Brand filter. Each toggle sends the complete new list of brands, not a single
            // change.
            MultiSelectMenu("Brand", state.brands, state.selectedBrands.orEmpty()) { screenModel.onSetBrand(it) }
            // The Model filter also gets a select-all entry. It shows a "…" entry only while
            // allowFetchMoreModels is true, because a null onMore hides it.
            MultiSelectMenu(
                "Model", state.models, state.selectedModels.orEmpty(),
                onSelectAll = screenModel::onSelectAll,
                onMore = if (state.allowFetchMoreModels) screenModel::onFetchMoreModels else null,
            ) { screenModel.onSetModels(it) }
            // Search text is owned by the model. Each keystroke is sent to onSearchInventoryItems
            // and comes back through state.queryInventoryItems.
            OutlinedTextField(
                value = state.queryInventoryItems,
                onValueChange = screenModel::onSearchInventoryItems,
                placeholder = { Text(stringResource(MR.strings.diagnostic_table_search)) },
                singleLine = true,
                modifier = Modifier.width(220.dp)
            )
            TextButton(onClick = screenModel::onReset) { Text(stringResource(MR.strings.diagnostic_table_table_reset)) }
            IconButton(onClick = screenModel::onRefresh) { Icon(Icons.Default.Refresh, "Refresh", tint = textColor) }
            // The Box anchors the overflow menu to the icon button.
            Box {
                IconButton(onClick = { optionsOpen = true }) { Icon(Icons.Default.MoreVert, null) }
                DropdownMenu(optionsOpen, onDismissRequest = { optionsOpen = false }) {
                    ComposableSingletonsInventoryTableComposable.furtherOptionsContent()
                    // The export entries do not write anything yet. They only store a default file
                    // name with the model function to call. The save dialog further down later
                    // passes the chosen path to that function. "Import CSV" instead opens the
                    // import dialog through the model. Every entry closes the menu first.
                    listOf<Pair<String, () -> Unit>>(
                        "Import CSV" to { screenModel.showImportModal(true) },
                        "Export CSV" to { saveRequest = "Inventory-data.csv" to screenModel::onDownloadCsvInventory },
                        "Export PDF" to { saveRequest = "Inventory-Report.pdf" to screenModel::onDownloadPdfInventory },
                        "CSV template" to { saveRequest = "Inventory-CSV-Template.csv" to screenModel::onDownloadCsvTemplate },
                        "Device models" to { saveRequest = "DeviceModels-template.csv" to screenModel::onDownloadDeviceModels },
                    ).forEach { (text, action) ->
                        DropdownMenuItem(onClick = { optionsOpen = false; action() }) { Text(text, color = textColor) }
                    }
                }
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            // Totals come precomputed from the model's query state, not from the rows loaded so
            // far.
            Label("${stringResource(MR.strings.total)}: ${state.queryInventoryTotalRows}")
            Label("${stringResource(MR.strings.inventory_table_header_shelf)}: ${state.queryInventoryTotalOnShelf}")
            Label("${stringResource(MR.strings.inventory_table_header_orders)}: ${state.queryInventoryTotalInOrders}")
            // "%.2f" formats with the device's default locale. So 12.5 shows as "12.50", or with a
            // comma separator in locales that use one.
            Label("${stringResource(MR.strings.inventory_table_header_cost)}: ${"%.2f".format(state.queryInventoryAvgCost)}")
            Label("${stringResource(MR.strings.inventory_table_header_price)}: ${"%.2f".format(state.queryInventoryAvgPrice)}")
            // Adding is allowed only while the model's allowAddNewItem flag is set. The form
            // itself appears once state.newInventoryItem is non-null.
            Button(onClick = screenModel::onAddNewItem, enabled = state.allowAddNewItem) { Text("+ ${stringResource(MR.strings.inventory_table_header_item)}") }
            // Move is enabled when at least one row is checked or the model is in edit mode.
            OutlinedButton(onClick = screenModel::onMoveItems, enabled = state.checkedRows.isNotEmpty() || state.isEditMode) { Text("Move") }
        }

        InventoryTable(screenModel, state)
    }

    // Drawn outside the main Column so the dialog lays over the whole screen. saveRequest is
    // cleared first, so the dialog closes whether or not a path was chosen. The action runs only
    // when both a directory and a file name came back: directory "reports" and file "a.csv" become
    // "reports/a.csv" on a Unix-style file system.
    saveRequest?.let { (fileName, action) ->
        SaveDialog(fileName) { directory, file ->
            saveRequest = null
            if (directory != null && file != null) action(File(directory, file).path)
        }
    }
    // The template link in the import dialog goes through the same save flow as the menu entry,
    // with the same default file name.
    if (state.showImportModal) ImportDialog(screenModel, state) { saveRequest = "Inventory-CSV-Template.csv" to screenModel::onDownloadCsvTemplate }
    if (state.showCategoryMigrationModal) {
        // Dismissing from outside and pressing Cancel both call the same model close function.
        Dialog(onDismissRequest = screenModel::onCloseMigrationCategoryModal) {
            Surface(shape = MaterialShape, elevation = 8.dp) {
                Column(Modifier.padding(24.dp).width(360.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The count and target come from state.movingItems and the currently selected
                    // category.
                    Label("Move ${state.movingItems.size} item(s) to ${state.selectedCategory?.toDisplayName().orEmpty()}?")
                    // Each item takes a part type of the new category
                    Column(Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One row per item being moved. Each shows the item's name and its chosen
                        // part type, or a placeholder until one is set.
                        state.movingItems.forEach { moving ->
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text(moving.item.name, Modifier.weight(1f), color = textColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                // drop(1) removes the "All …" entry, so only real part types of
                                // the selected category can be assigned. A choice replaces the
                                // moving entry with a copy that carries the new part type.
                                SelectMenu(moving.partType ?: stringResource(MR.strings.inventory_table_header_part_type)) { close ->
                                    partItems.drop(1).forEach { part ->
                                        DropdownMenuItem(onClick = { close(); screenModel.onUpdateMovingItem(moving.copy(partType = part.text)) }) {
                                            ComposableSingletonsInventoryTableComposable.itemRowContent(part, moving.partType)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Row(Modifier.align(Alignment.End)) {
                        TextButton(onClick = screenModel::onCloseMigrationCategoryModal) { Text(stringResource(MR.strings.default_cancel)) }
                        // Saving is left to the model. The dialog stays open until
                        // state.showCategoryMigrationModal turns false.
                        Button(onClick = screenModel::onSaveMigrationCategoryId) { Text(stringResource(MR.strings.save)) }
                    }
                }
            }
        }
    }
}

/**
 * Shared corner shape for the dialogs in this file.
 */
private val MaterialShape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp)

@Composable
private fun InventoryTable(screenModel: InventoryTableScreenModel, state: InventoryTableScreenModel.State) {
    val listState = rememberLazyListState()
    // True when the last visible row is the last item. With an empty list there are no visible
    // rows, so null is compared with -1 and no fetch starts. derivedStateOf makes only changes of
    // this Boolean recompose. The effect is also keyed on the list size: if a page arrives while
    // the end is still in view, it runs again and asks for the next page.
    val atEnd by remember { derivedStateOf { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index == listState.layoutInfo.totalItemsCount - 1 } }
    // Loads the next page when the last row comes into view
    LaunchedEffect(atEnd, state.inventoryItems.size) { if (atEnd) screenModel.onFetchMoreItems() }

    // Header and rows share one horizontal scroll, so the fixed-width columns stay aligned while
    // scrolling sideways.
    Column(Modifier.horizontalScroll(rememberScrollState())) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.background(Color(0xFFF4F5F6))) {
            Box(Modifier.width(columns[0])) { Checkbox(state.allChecked, onCheckedChange = screenModel::onSetCheckAll) }
            // Titles take columns[i + 1] because columns[0] is the check-all box. The ten titles
            // cover columns 1 to 10, and the actions column gets no title.
            listOf(
                MR.strings.inventory_table_header_item, MR.strings.inventory_table_header_sku, MR.strings.inventory_table_header_part_type,
                MR.strings.inventory_table_header_inventory, MR.strings.inventory_table_header_shelf, MR.strings.inventory_table_header_orders,
                MR.strings.inventory_table_header_total, MR.strings.inventory_table_header_taxable, MR.strings.inventory_table_header_cost,
                MR.strings.inventory_table_header_price,
            ).forEachIndexed { i, text -> InventoryImportHeaderTable(stringResource(text), columns[i + 1], Alignment.Start) }
        }
        // The new-item form sits above the LazyColumn, outside it. So it does not scroll away with
        // the loaded rows.
        state.newInventoryItem?.let { item ->
            ItemForm(screenModel, item, state.allowSaveNewItem, screenModel::onSetNewItem, screenModel::onSaveInventoryItem, screenModel::onCancelNewItem)
        }
        LazyColumn(state = listState) {
            // Rows are keyed by id, so each row's remembered field text and duplicate-check jobs
            // follow the item when the list changes. LazyColumn throws on duplicate keys, so ids
            // must be unique within the list.
            items(state.inventoryItems, key = { it.id }) { item ->
                if (state.updateInventoryItem != null && state.editingRowId == item.id) {
                    // The form replaces a row only when an edited copy exists and editingRowId
                    // matches this row. Its save flag comes from state.saveNewItem. ownSkus passes
                    // the stored item's SKUs, so they are not flagged as duplicates of the item
                    // itself.
                    ItemForm(screenModel, state.updateInventoryItem, state.saveNewItem, screenModel::onSetUpdateItem,
                        screenModel::onUpdateInventoryItem, screenModel::onCloseQuickInventory, ownSkus = item.skus)
                } else {
                    // A row shows as checked by its id's membership in state.checkedRows.
                    ItemRow(screenModel, item, item.id in state.checkedRows)
                }
                Divider()
            }
        }
    }
}

/**
 * A read-only table row. Its switch, check boxes, edit and delete buttons call the model at once
 * rather than going through a form.
 */
@Composable
private fun ItemRow(screenModel: InventoryTableScreenModel, item: InventoryItemViewModel, checked: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.heightIn(min = 48.dp)) {
        Box(Modifier.width(columns[0])) {
            // The check box adds or removes this id from the checked set. The shown state then
            // follows from checkedRows.
            Checkbox(checked, onCheckedChange = { if (it) screenModel.addItemToCheckedRows(item.id) else screenModel.removeItemToCheckedRows(item.id) })
        }
        Cell(item.name, columns[1])
        Cell(item.skus.joinToString(", "), columns[2])
        Cell(item.partType, columns[3])
        // Tracking is toggled straight on the model for this id, without opening the edit form.
        Box(Modifier.width(columns[4])) { Switch(item.trackInventory, { screenModel.updateTrackInventoryInventoryItem(item.id, it) }) }
        Cell("${item.onShelf}", columns[5])
        Cell("${item.inOrders}", columns[6])
        // The total is computed here, not read from the item: 3 on the shelf plus 2 in orders
        // shows 5.
        Cell("${item.onShelf + item.inOrders}", columns[7])
        Box(Modifier.width(columns[8])) { Checkbox(item.taxable, { screenModel.updateTaxableInventoryItem(item.id, it) }) }
        Cell("%.2f".format(item.unitCost), columns[9])
        Cell("%.2f".format(item.sellingPrice), columns[10])
        Row(Modifier.width(columns[11])) {
            IconButton(onClick = { screenModel.setEditingRow(item) }) { Icon(Icons.Default.Edit, "Edit", tint = textColor) }
            // Deletes by id straight away. No confirmation step is shown here.
            IconButton(onClick = { screenModel.onDeleteInventoryItem(item.id) }) { Icon(Icons.Default.Delete, null, tint = textColor) }
        }
    }
}

/** An editable row for a new item or the item being edited; the name and SKUs (but the edited item's own) are checked for duplicates as typed. */
@Composable
private fun ItemForm(
    screenModel: InventoryTableScreenModel,
    item: InventoryItemViewModel,
    saveEnabled: Boolean,
    onChange: (InventoryItemViewModel) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
    ownSkus: List<String> = emptyList(),
) {
    // Duplicate checks run in this scope. They are cancelled when the form leaves composition, for
    // example on save or cancel.
    val scope = rememberCoroutineScope()
    // A field's check cancels the one it replaces, so only the answer for the current text counts.
    val checks = remember { mutableMapOf<String, Job>() }
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.background(Color(0xFFFAFAFA))) {
        // An empty cell the width of the check-box column, so form fields line up under the
        // header.
        Box(Modifier.width(columns[0]))
        Field(item.name, columns[1]) { name ->
            onChange(item.copy(name = name))
            // put returns the job it replaces, and that job is cancelled. Typing "ab" starts a
            // check for "a", then one for "ab", and cancels the first. The check receives the item
            // as it was before this change.
            checks.put("name", scope.launch { checkItemNameDuplicate(screenModel, item, mutableStateOf(name), mutableStateOf(item)) })?.cancel()
        }
        Field(item.skus.joinToString(","), columns[2]) { text ->
            val skus = text.split(",").map(String::trim).filter(String::isNotEmpty)
            onChange(item.copy(skus = skus))
            // The item's own SKUs are removed before checking. With own [A] and typed "A,B", only
            // B is looked up. any stops at the first duplicate found. With no new SKUs,
            // setSkuError receives false.
            checks.put("sku", scope.launch { screenModel.setSkuError((skus - ownSkus.toSet()).any { sku -> checkSkuDuplicate(screenModel, sku) }) })?.cancel()
        }
        Field(item.partType, columns[3]) { onChange(item.copy(partType = it)) }
        Box(Modifier.width(columns[4])) { Switch(item.trackInventory, { onChange(item.copy(trackInventory = it)) }) }
        // Text that is not a whole number, empty input included, is stored as 0. So "abc" or "2.5"
        // gives 0 on the shelf.
        Field("${item.onShelf}", columns[5]) { onChange(item.copy(onShelf = it.toIntOrNull() ?: 0)) }
        Field("${item.inOrders}", columns[6]) { onChange(item.copy(inOrders = it.toIntOrNull() ?: 0)) }
        // The total updates live as the two count fields change.
        Cell("${item.onShelf + item.inOrders}", columns[7])
        Box(Modifier.width(columns[8])) { Checkbox(item.taxable, { onChange(item.copy(taxable = it)) }) }
        // Unparseable cost or price text is stored as 0.0.
        Field("${item.unitCost}", columns[9]) { onChange(item.copy(unitCost = it.toDoubleOrNull() ?: 0.0)) }
        Field("${item.sellingPrice}", columns[10]) { onChange(item.copy(sellingPrice = it.toDoubleOrNull() ?: 0.0)) }
        Row(Modifier.width(columns[11])) {
            // The caller decides when Save is enabled: the new-item flag or the edit flag.
            IconButton(onClick = onSave, enabled = saveEnabled) { Icon(Icons.Default.Check, stringResource(MR.strings.save)) }
            IconButton(onClick = onCancel) { Icon(Icons.Default.Close, null) }
        }
    }
}

@Composable
private fun ImportDialog(screenModel: InventoryTableScreenModel, state: InventoryTableScreenModel.State, onTemplate: () -> Unit) {
    // choosing shows the file chooser. importing stays true once Save is pressed.
    var choosing by remember { mutableStateOf(false) }
    var importing by remember { mutableStateOf(false) }
    // The import clears the rows when it ends (success or not); the dialog closes then.
    LaunchedEffect(importing, state.loadingCsvData, state.importInventoryItems.isEmpty()) {
        // Before Save, importing is false, so an empty row list (no file yet, or every row
        // removed) does not close the dialog. After Save, it closes once loading has stopped and
        // the rows are empty.
        if (importing && !state.loadingCsvData && state.importInventoryItems.isEmpty()) screenModel.showImportModal(false)
    }
    Dialog(onDismissRequest = { screenModel.showImportModal(false) }) {
        Surface(shape = MaterialShape, elevation = 8.dp) {
            Column(Modifier.padding(24.dp).heightIn(max = 640.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(onClick = { choosing = true }) { Text("CSV…") }
                    TextButton(onClick = onTemplate) { Text("CSV template") }
                    Label(state.fileName)
                    // A spinner is shown while the chosen CSV is being read or imported.
                    if (state.loadingCsvData) CircularProgressIndicator(Modifier.size(20.dp))
                    if (state.invalidImportFile) Text(stringResource(MR.strings.data_import_error), color = Color(0xFFF04248))
                }
                // weight(1f, fill = false) lets the preview shrink within the 640 dp height limit,
                // so the buttons below stay visible with long files.
                Column(Modifier.horizontalScroll(rememberScrollState()).weight(1f, fill = false)) {
                    ComposableSingletonsInventoryTableComposable.headerRowContent()
                    LazyColumn {
                        // Preview rows are keyed by rowId, which removeInventoryItem also uses to
                        // drop a single row.
                        items(state.importInventoryItems, key = { it.rowId }) { row ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(Modifier.width(50.dp), contentAlignment = Alignment.Center) {
                                    // A green check marks a row the model found valid, and a red
                                    // cross marks one it did not.
                                    Icon(if (row.itemValid) Icons.Default.Check else Icons.Default.Close, null,
                                        tint = if (row.itemValid) Color(0xFF2E7D32) else Color(0xFFF04248))
                                }
                                // The same widths as columns 1 to 10 of the main table, in the
                                // same order. A row with onShelf 4 and inOrder 1 shows a total of
                                // 5.
                                listOf(
                                    row.name to 230, row.skus.joinToString(", ") to 230, row.partType.orEmpty() to 190,
                                    "${row.trackInventory}" to 100, "${row.onShelf}" to 90, "${row.inOrder}" to 90,
                                    "${row.onShelf + row.inOrder}" to 90, "${row.taxes}" to 100, "%.2f".format(row.cost) to 90,
                                    "%.2f".format(row.sellingPrice) to 90,
                                ).forEach { (text, width) -> Cell(text, width.dp) }
                                // Removes only this row from the pending import, before anything
                                // is saved.
                                IconButton(onClick = { screenModel.removeInventoryItem(row.rowId) }, Modifier.width(50.dp)) {
                                    Icon(Icons.Default.Delete, null, tint = textColor)
                                }
                            }
                        }
                    }
                }
                Row(Modifier.align(Alignment.End)) {
                    TextButton(onClick = { screenModel.showImportModal(false) }) { Text(stringResource(MR.strings.default_cancel)) }
                    // Setting importing disables the button, so the import is sent once. It also
                    // arms the auto-close effect above.
                    Button(onClick = { importing = true; screenModel.onImportData() },
                        enabled = state.allowSubmit && !state.loadingCsvData && !importing) { Text(stringResource(MR.strings.save)) }
                }
            }
        }
    }
    if (choosing) {
        // Only the first chosen file is used. A null or empty result changes nothing, and the
        // chooser closes either way.
        FileChooserDialog(listOf("csv"), isMultiMode = false) { files ->
            choosing = false
            files?.firstOrNull()?.let { screenModel.onFileDropped(it.path) }
        }
    }
}

/** A button showing [label] that opens a menu; the menu content gets a function that closes it. */
@Composable
private fun SelectMenu(label: String, content: @Composable (close: () -> Unit) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open = true }) { Text(label, color = textColor, maxLines = 1, overflow = TextOverflow.Ellipsis) }
        // The close function handed to content sets open to false. Entries call it before acting
        // so the menu closes on every choice.
        DropdownMenu(open, onDismissRequest = { open = false }) { content { open = false } }
    }
}

/** A menu of [options] with check boxes; each change passes the new selection on. */
@Composable
private fun MultiSelectMenu(
    label: String,
    options: List<String>,
    selected: List<String>,
    disabled: List<String> = emptyList(),
    onSelectAll: ((Boolean) -> Unit)? = null,
    onMore: (() -> Unit)? = null,
    extra: (@Composable () -> Unit)? = null,
    onChange: (List<String>) -> Unit,
) {
    // The count of checked entries is added to the label, so two brands show "Brand (2)".
    val title = if (selected.isEmpty()) label else "$label (${selected.size})"
    SelectMenu(title) {
        onSelectAll?.let { selectAll ->
            val all = options.isNotEmpty() && selected.containsAll(options)
            DropdownMenuItem(onClick = { selectAll(!all) }) {
                Checkbox(all, null)
                Text(stringResource(MR.strings.base_checkbox_all))
            }
        }
        options.forEach { option ->
            val isDisabled = option in disabled
            // Each click sends the toggled list: with [A] selected, clicking B sends [A, B], and
            // clicking A sends []. Disabled options cannot be clicked.
            DropdownMenuItem(onClick = { onChange(if (option in selected) selected - option else selected + option) }, enabled = !isDisabled) {
                Checkbox(option in selected, null, enabled = !isDisabled)
                Text(option, color = textColor)
            }
        }
        // The "…" entry asks the model for more models and does not close the menu.
        onMore?.let { more -> DropdownMenuItem(onClick = more) { Text("…", color = textColor) } }
        // Extra entries are drawn after the options, inside the same menu.
        extra?.invoke()
    }
}

/** The store's own device types, and a field naming a new one (saved for the store and chosen). */
@Composable
private fun OtherDeviceItems(screenModel: InventoryTableScreenModel, state: InventoryTableScreenModel.State) {
    // The text of a new store device type, local to this menu and cleared after adding.
    var name by remember { mutableStateOf("") }
    Divider()
    state.otherDevices.forEach { device ->
        DropdownMenuItem(onClick = { screenModel.onSaveOtherField(device) }) {
            // Checked only in store-device mode and when the selection is exactly this one device.
            Checkbox(state.isOtherDevice && state.selectedDeviceType == listOf(device), null)
            Text(device, color = textColor)
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 8.dp)) {
        OutlinedTextField(name, { name = it }, Modifier.width(200.dp), placeholder = { Text("Other device type") }, singleLine = true)
        // Store-device mode is set before the trimmed name is saved, then the field is cleared. "
        // Drone " is saved as "Drone". Blank text keeps the button disabled.
        IconButton(onClick = { screenModel.setOtherDevice(true); screenModel.onSaveOtherField(name.trim()); name = "" }, enabled = name.isNotBlank()) {
            Icon(Icons.Default.Add, "Add", tint = textColor)
        }
    }
}

@Composable
private fun Label(text: String) = Text(text, color = textColor, fontSize = 14.sp, fontFamily = Roboto.regular)

@Composable
private fun Cell(text: String, width: Dp) =
    Text(text, Modifier.width(width).padding(horizontal = 8.dp), color = textColor, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)

@Composable
private fun Field(value: String, width: Dp, onChange: (String) -> Unit) {
    // Keeps what is typed ("", "2.", "A,") while it means the item's value, so numbers and SKU lists can be typed.
    var text by remember { mutableStateOf(value) }
    // The shown text is reset only when the value changes meaning, for example after a save or
    // another row's data. With text "2." and value "2.0", both mean 2.0, so "2." stays. A value of
    // "5.0" replaces it.
    if (text.meaning() != value.meaning()) text = value
    OutlinedTextField(text, { text = it; onChange(it) }, Modifier.width(width).padding(horizontal = 4.dp), singleLine = true)
}

/**
 * Blank text means 0.0 and numeric text means its Double. Anything else means its trimmed,
 * non-empty comma parts. So "" equals "0", "A, B" equals "A,B", and "A," equals "A".
 */
private fun String.meaning(): Any = ifBlank { "0" }.toDoubleOrNull() ?: split(",").map(String::trim).filter(String::isNotEmpty)

/** A category or part-type entry in the filter menus; the selected one is bold with a check mark. */
@Composable
fun OnGetCategoryRow(categoryName: String, selectedItem: String?) {
    // Matching ignores case. A null selection never matches, so nothing is shown in bold.
    val selected = categoryName.equals(selectedItem, ignoreCase = true)
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(
            categoryName, Modifier.weight(1f), color = textColor, fontSize = 14.sp, fontFamily = Roboto.regular,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
        if (selected) Icon(Icons.Default.Check, null, Modifier.size(16.dp), tint = textColor)
    }
}

/** One column title of the import preview table, [width] wide, aligned by [alignText]. */
@Composable
fun InventoryImportHeaderTable(text: String, width: Dp, alignText: Alignment.Horizontal) {
    Column(Modifier.width(width).padding(horizontal = 8.dp), horizontalAlignment = alignText) {
        // FontWeight(600) is semi-bold. maxLines = 1 keeps every title on one line within its
        // fixed width.
        Text(text, color = textColor, fontSize = 14.sp, fontWeight = FontWeight(600), fontFamily = Roboto.regular, maxLines = 1)
    }
}
