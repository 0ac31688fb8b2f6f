package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.toDisplayName
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.base.util.exportCsv
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.csv.Csv
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import kotlinx.coroutines.flow.MutableSharedFlow
import java.io.File

// CSV download actions: one for the inventory template and one for the inventory data,
// which gathers the checked or all items, builds the rows and emits a notification.
class InventoryTableScreenModel : StateScreenModel<InventoryTableScreenModel.State>(State()) {

    /**
     * No replay and no buffer: emit suspends until every collector takes the event, and an event
     * emitted while nothing collects is dropped.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    fun onDownloadCsvTemplate(destinationPath: String){
        val resourcesDir = File(System.getProperty("compose.application.resources.dir"))
        // On Windows the template is read from the Compose resources directory; on other systems
        // it is read from Resources.temp.
        val destinationFolder = if(Environment.os == OS.WINDOWS) resourcesDir.toString() else Resources.temp
        // This copy runs on the calling thread. A result of 1 means success, and any other value
        // is reported as an error.
        val exportCsv = Csv.saveCsvFromResources(destinationFolder, destinationPath, "Inventory-CSV-Template.csv")
        // Only the emit is launched, because it is a suspend call.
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

    fun onDownloadCsvInventory(destinationPath: String) {
        launchDefault(screenModelScope) {
            val inventoryItems : List<InventoryItem> = when {
                // With allChecked, every item from findAllInventoryItems is exported and
                // checkedRows is ignored.
                state.value.allChecked -> {
                    findAllInventoryItems()
                }
                else -> {
                    // Only the rows the user has checked on the current page
                    state.value.inventoryItems.mapNotNull { if(state.value.checkedRows.contains(it.id)) it.toInventoryItem() else null }
                }
            }

            // Part type falls back to otherPartType, then to an empty cell. Several SKUs share one
            // cell, joined by "|".
            val inventoryItemsCsv = inventoryItems.map { item ->
                val partType = if(item.partType != null) item.partType!!.toDisplayName() else item.otherPartType
                // Total is onShelf plus inOrders, so 3 on the shelf and 2 in orders gives "5".
                listOf(
                    item.name,
                    item.skus.joinToString("|"),
                    partType ?: "",
                    item.trackInventory.toString(),
                    item.onShelf.toString(),
                    item.inOrders.toString(),
                    (item.onShelf + item.inOrders).toString(),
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
            val inventoryFile: File = if (Environment.os == OS.WINDOWS) {
                File("${Resources.temp}/Inventory-data.csv")
            } else {
                File("${Resources.temp}/assets/Inventory-data.csv")
            }
            exportCsv(inventoryItemsCsv, inventoryFile.path, inventoryHeader)
            // Copies Inventory-data.csv from Resources.temp to destinationPath. As with the
            // template, only a result of 1 counts as success.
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
}
