package com.ralrovio.checkin.inventory.table

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CheckinInventoryPartTypes
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.toDisplayName
import com.adcentral.client.model.store.Store
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.inventory.InventoryItemViewModel
import com.ralrovio.checkin.presentation.device.InventoryReportPresentation
import com.ralrovio.checkin.presentation.device.InventorySection
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.pdf.Pdf
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Screen model for the inventory table: holds the filters and row selection and builds the PDF
 * inventory report from them.
 */
class InventoryTableScreenModel: StateScreenModel<InventoryTableScreenModel.State>(State()){

    /**
     * With default settings this flow has no replay and no buffer, so a notification emitted while
     * nobody collects is dropped.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    /**
     * checkedRows holds item ids, matched against InventoryItemViewModel.id. When allChecked is
     * true, the report is built from a fresh query over the filters instead of from the loaded
     * rows.
     */
    data class State(
        val inventoryItems: List<InventoryItemViewModel> = emptyList(),
        val checkedRows: List<Int> = emptyList(),
        val allChecked: Boolean = false,
        val deleteDialog: Boolean = false,
        val actionDialog: Boolean = false,
        val isLoading: Boolean = false,
        val partsList: List<CheckinInventoryPartTypes> = emptyList(),
        val otherParts: List<String> = emptyList(),
        val servicesList: List<CheckinInventoryPartTypes> = emptyList(),
        val accessoriesList: List<CheckinInventoryPartTypes> = emptyList(),
        val selectedCategory: CheckinInventoryCategories? = null,
        val selectedDeviceType: List<String>? = null,
        val selectedBrands: List<String>? = null,
        val selectedModels: List<String>? = null,
        val store: Store? = null
    )

    // Builds the inventory report for the current filters, saves it as PDF to
    // [destinationPath] and emits a notification with the result.
    fun onDownloadPdfInventory(destinationPath: String) {
        screenModelScope.launchDefault {

            val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            val currentDateTime = "${now.date} - ${now.hour}:${now.minute}"
            // The filter label is the single selected value, "MULTIPLE DEVICES" when more than one
            // is selected, and "NONE" when the list is null or empty. For example, ["Phone"] gives
            // "Phone".
            val deviceType = when {
                state.value.selectedDeviceType?.size == 1 -> {
                    state.value.selectedDeviceType?.getOrNull(0) ?: "NONE"
                }
                (state.value.selectedDeviceType?.size ?: 0) > 1 -> {
                    "MULTIPLE DEVICES"
                }
                else -> "NONE"
            }
            val category = state.value.selectedCategory?.toDisplayName() ?: "NONE"
            // Uses the same single, multiple or none rule as deviceType.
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
            // Free-text other parts follow the part type names, so they also get sections. These
            // match an item's otherPartType further down.
            val parts = state.value.partsList.map { it.toDisplayName() } + state.value.otherParts
            val services = state.value.servicesList.map { it.toDisplayName() }
            val accessories= state.value.accessoriesList.map { it.toDisplayName() }
            val inventoryItems = mutableListOf<InventoryItem>()
            // Every section starts out pointing at the same empty list, and its items are replaced
            // in the loop further down.
            val sections = mutableListOf<InventorySection>()

            // The "All …" entry is the catch-all choice, so it gets no section of its own. With no
            // category selected there are no sections.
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

            // Only rows whose id is in checkedRows go into the report when allChecked is false.
            val inventoryItemsList = if (state.value.allChecked) {
                findAllInventoryItems()
            } else state.value.inventoryItems.mapNotNull { item ->
                if (item.id in state.value.checkedRows) item.toInventoryItem()
                else null
            }

            // An item belongs to the section whose name equals its part type display name, or its
            // otherPartType when partType is null. Items that match no section do not appear in
            // the report.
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

            createInventoryReport(info)
            // createInventoryReport must run first, since this copies the fixed temp file to
            // destinationPath. Only a return value of 1 counts as success, and any other value
            // produces the error notification.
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

    private suspend fun findAllInventoryItems(): List<InventoryItem> {
        val parts = state.value.partsList
        val otherParts = state.value.otherParts
        val accessories = state.value.accessoriesList
        val services = state.value.servicesList
        // `when` takes the first branch whose condition holds, so the order of the branches
        // decides which filters reach the query. With no category selected the params are null.
        val inventoryParams: InventoryItemQueryParams? = when {
            // PARTS with device types and no brands queries by device types, parts and other
            // parts.
            state.value.selectedCategory == CheckinInventoryCategories.PARTS &&
            !state.value.selectedDeviceType.isNullOrEmpty() &&
                    state.value.selectedBrands.isNullOrEmpty() -> {
                InventoryItemQueryParams(
                    category = state.value.selectedCategory,
                    deviceTypes = state.value.selectedDeviceType!!,
                    parts = parts,
                    otherParts = otherParts
                )
            }
            state.value.selectedCategory == CheckinInventoryCategories.PARTS &&
                    !state.value.selectedDeviceType.isNullOrEmpty() &&
                    !state.value.selectedBrands.isNullOrEmpty() -> {
                InventoryItemQueryParams(
                    category = state.value.selectedCategory,
                    deviceTypes = state.value.selectedDeviceType!!,
                    brands = state.value.selectedBrands,
                    parts = parts,
                    otherParts = otherParts
                )
            }
            state.value.selectedCategory == CheckinInventoryCategories.PARTS &&
                    !state.value.selectedDeviceType.isNullOrEmpty() &&
                    !state.value.selectedBrands.isNullOrEmpty() &&
                    !state.value.selectedModels.isNullOrEmpty() -> {
                InventoryItemQueryParams(
                    category = state.value.selectedCategory,
                    deviceTypes = state.value.selectedDeviceType!!,
                    brands = state.value.selectedBrands,
                    models = state.value.selectedModels,
                    parts = parts,
                    otherParts = otherParts
                )
            }
            // ACCESSORIES with device types queries by device types and accessories.
            state.value.selectedCategory == CheckinInventoryCategories.ACCESSORIES &&
                    !state.value.selectedDeviceType.isNullOrEmpty() -> {
                InventoryItemQueryParams(
                    category = state.value.selectedCategory,
                    deviceTypes = state.value.selectedDeviceType!!,
                    accessories = accessories
                )
            }
            state.value.selectedCategory == CheckinInventoryCategories.ACCESSORIES &&
                    !state.value.selectedDeviceType.isNullOrEmpty() ||
                    !state.value.selectedDeviceType.isNullOrEmpty() &&
                    !state.value.selectedBrands.isNullOrEmpty() -> {
                InventoryItemQueryParams(
                    category = state.value.selectedCategory,
                    deviceTypes = state.value.selectedDeviceType!!,
                    brands = state.value.selectedBrands!!
                )
            }
            // SERVICES narrows by brands only when device types are also set.
            state.value.selectedCategory == CheckinInventoryCategories.SERVICES &&
                    !state.value.selectedDeviceType.isNullOrEmpty() &&
                    !state.value.selectedBrands.isNullOrEmpty() -> {
                InventoryItemQueryParams(
                    category = state.value.selectedCategory,
                    deviceTypes = state.value.selectedDeviceType!!,
                    brands = state.value.selectedBrands!!,
                    services = services
                )
            }
            state.value.selectedCategory == CheckinInventoryCategories.SERVICES &&
                    !state.value.selectedDeviceType.isNullOrEmpty() -> {
                InventoryItemQueryParams(
                    category = state.value.selectedCategory,
                    deviceTypes = state.value.selectedDeviceType!!
                )
            }
            // When only a category is set, the query uses that category's selected types.
            state.value.selectedCategory == CheckinInventoryCategories.SERVICES -> {
                InventoryItemQueryParams(
                    category = state.value.selectedCategory,
                    services = services
                )
            }
            state.value.selectedCategory == CheckinInventoryCategories.ACCESSORIES -> {
                InventoryItemQueryParams(
                    category = state.value.selectedCategory,
                    accessories = accessories
                )
            }
            state.value.selectedCategory == CheckinInventoryCategories.PARTS -> {
                InventoryItemQueryParams(
                    category = state.value.selectedCategory,
                    parts = parts,
                    otherParts = otherParts
                )
            }
            state.value.selectedCategory != null -> {
                InventoryItemQueryParams(
                    category = state.value.selectedCategory
                )
            }
            else -> null
        }
        // A null params object passes a null query. The `!!` then throws NullPointerException
        // inside the coroutine if the lookup returns null.
        val invQueryParams = inventoryParams?.buildInventoryQuery()
        return _findInventoryItems(invQueryParams)!!
    }

    private fun createInventoryReport(inventoryReportInfo: InventoryReportPresentation){

    }

}
