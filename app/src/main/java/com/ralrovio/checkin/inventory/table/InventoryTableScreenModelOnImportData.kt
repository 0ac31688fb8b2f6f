/*
 * Turns the staged CSV rows into one bulk request and starts sending it without waiting for the
 * result. Valid rows are grouped by name, category type and part type, and each group becomes one
 * BulkInventoryItem. Brands, models and SKUs from every row in a group are merged, while all other
 * fields come from the group's first row. The loading flag is set before any check. Every error
 * path emits an error notification and calls onImportEnds.
 */
package com.ralrovio.checkin.inventory.table

import androidx.compose.runtime.mutableStateOf
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.BulkInventoryItem
import com.adcentral.client.model.checkin.toCheckinInventoryCategories
import com.adcentral.client.model.device.toDeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import dev.icerock.moko.resources.localized

internal suspend fun InventoryTableScreenModel.importData() {
    try {
        // valid rows grouped by name, category type and part type
        val inventoryItems = state.value.importInventoryItems
            .filter { it.itemValid }
            .groupBy { Triple(it.name, it.categoryType.orEmpty(), it.partType.orEmpty()) }
        mutableState.update { it.copy(loadingCsvData = true) }

        // If no row is valid, for example all three staged rows have itemValid false, the map is
        // empty, so nothing is sent and only the error is shown.
        if (inventoryItems.isEmpty()) {
            onImportEnds()
            eventsMutableFlow.emit(
                InventoryTableScreenModel.Events.Notification(
                    title = MR.strings.data_import_error.localized(),
                    message = "", type = NotificationType.ERROR
                ),
            )
            return
        }

        //CALL API & CREATE ITEM
        val request = inventoryItems.map { entry ->
            val brands = entry.value.map { it.brands }.flatten().map { it.name }
            val models = entry.value.map { it.models }.flatten().map { it.name }
            // groupBy never makes an empty group, so first() cannot fail; cost, taxes and the
            // other flags of later rows are dropped.
            val item = entry.value.first()
            // Both key parts went through orEmpty when grouping, so they are non-null here.
            val categories = entry.key.second!!.toCheckinInventoryCategories()
            val deviceType = item.deviceType?.map {
                it.toDeviceTypes()
            }.orEmpty()
            val skus = entry.value.flatMap { it.skus }
            BulkInventoryItem(
                bId = state.value.store.id,
                category = categories,
                name = entry.key.first,
                skus = skus,
                partType = entry.key.third!!,
                trackInventory = item.trackInventory,
                onShelf = item.onShelf,
                inOrder = item.inOrder,
                cost = item.cost,
                sellingPrice = item.sellingPrice,
                deviceType = deviceType,
                modelBrands = brands,
                modelGrouped = models,
                taxes = item.taxes,
                disabled = false,
            )
        }

        // A new flag is made for each import and handed to importItems.
        var bContinue = mutableStateOf(true)
        // This returns as soon as the coroutine is launched, so the caller does not wait for
        // importItems.
        screenModelScope.launchDefault {
            //call request API & wait response
            try {
                importItems(request, bContinue)
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Throwable) {
                eventsMutableFlow.emit(
                    InventoryTableScreenModel.Events.Notification(
                        title = MR.strings.data_import_error.localized(),
                        message = "", type = NotificationType.ERROR
                    ),
                )
                onImportEnds()
            }
        }
    }catch (ex:Throwable){
        // This catch covers failures while building the request, such as in the category or device
        // type conversions.
        eventsMutableFlow.emit(
            InventoryTableScreenModel.Events.Notification(
                title = MR.strings.data_import_error.localized(),
                message = "", type = NotificationType.ERROR
            ),
        )
        onImportEnds()
    }
}
