// Stand-in for the program's backend: InventoryClient (a store's items, SKUs, stock, searches and the device kinds they fit).
package com.adcentral.server

import com.adcentral.client.model.checkin.BulkInventoryItem
import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.client.model.checkin.CountInventoryItems
import com.adcentral.client.model.checkin.DeviceBrandConfiguration
import com.adcentral.client.model.checkin.InventoryCountSummary
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.InventoryItemDeviceModel
import com.adcentral.client.model.checkin.InventoryItemOtherDevice
import com.adcentral.client.model.checkin.InventoryItemOtherPart
import com.adcentral.client.model.checkin.InventoryItemSku
import com.adcentral.client.model.checkin.MoveInventoryItem
import com.adcentral.client.model.checkin.toCheckinInventoryPartTypes
import com.adcentral.client.model.checkin.toDisplayName
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceTypes
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.builtins.ListSerializer

private fun ApiCall.ownItem(id: Int): InventoryRecord =
    (backend.ticketData.inventory[id] ?: notFound("inventory item $id")).also { backend.storeOf(userId, it.item.storeId) }

private fun ApiCall.storeItems(storeId: Int): List<InventoryRecord> {
    backend.storeOf(userId, storeId)
    return backend.ticketData.inventory.values.filter { it.item.storeId == storeId }
}

/** Catalogue brands and models by name; names the catalogue lacks are kept as given. */
private fun ApiCall.brandsNamed(names: List<String>): List<DeviceBrand> =
    names.filter { it.isNotBlank() }.map { backend.ticketData.catalog.brandNamed(it) ?: DeviceBrand(0, it.trim()) }.distinctBy { it.name }

private fun ApiCall.modelsNamed(names: List<String>): List<DeviceModel> =
    names.filter { it.isNotBlank() }.map { backend.ticketData.catalog.modelNamed(it) ?: DeviceModel(0, it.trim()) }.distinctBy { it.name }

/** A part type given as a name or display name ("SCREEN", "Screen Protector"), else the store's own part type. */
private fun InventoryItem.withPartType(partType: String?): InventoryItem {
    val known = partType?.toCheckinInventoryPartTypes()
    return copy(partType = known, otherPartType = if (known == null) partType?.trim()?.ifBlank { null } else null)
}

private fun InventoryItem.partTypeName(): String? = partType?.toDisplayName() ?: otherPartType

private fun ApiCall.save(item: InventoryItem, deviceTypes: List<DeviceTypes>?): InventoryItem {
    backend.storeOf(userId, item.storeId)
    if (item.name.isBlank()) refuse(HttpStatusCode.BadRequest, "an inventory item needs a name")
    val old = backend.ticketData.inventory[item.id]?.also { backend.storeOf(userId, it.item.storeId) }
    val id = old?.item?.id ?: backend.nextId()
    val saved = item.copy(id = id, name = item.name.trim(), skus = item.skus.map { it.trim() }.filter { it.isNotEmpty() }.distinct())
    backend.ticketData.inventory[id] = InventoryRecord(saved, deviceTypes ?: old?.deviceTypes.orEmpty())
    return saved
}

fun ApiRegistry.inventoryClients() {
    client("InventoryClient") {
        method<InventoryItem>("getInventoryItemById") { ownItem(arg("id")).item }
        // The items a ticket can take: active ones whose name or SKU holds the query.
        method<List<InventoryItem>>("getInventoryItemsByStore") {
            val query = arg<String>("query").trim()
            storeItems(arg("storeId")).map { it.item }
                .filter { it.active && (query.isEmpty() || it.name.contains(query, true) || it.skus.any { sku -> sku.contains(query, true) }) }
                .sortedBy { it.name.lowercase() }.drop(arg<Int>("offset").coerceAtLeast(0)).take(arg<Int>("limit").coerceAtLeast(0))
        }
        method<CountInventoryItems>("searchAllInventoryItemsByStore") {
            val search = arg<String>("search").trim()
            val deviceTypes = arg<List<DeviceTypes>>("deviceTypes")
            val brandNames = arg<List<String>>("brandNames")
            val modelNames = arg<List<String>>("modelNames")
            val partTypes = arg<List<String>>("partTypes")
            val category = arg<CheckinInventoryCategories>("category")
            val found = storeItems(arg("storeId")).filter { (item, types) ->
                item.category == category &&
                    (partTypes.isEmpty() || partTypes.any { it.equals(item.partTypeName(), true) || it.equals(item.partType?.name, true) }) &&
                    (deviceTypes.isEmpty() || types.any { it in deviceTypes }) &&
                    (brandNames.isEmpty() || item.deviceBrands.any { b -> brandNames.any { it.equals(b.name, true) } }) &&
                    (modelNames.isEmpty() || item.deviceModels.any { m -> modelNames.any { it.equals(m.name, true) } }) &&
                    (search.isEmpty() || item.name.contains(search, true) || item.skus.any { it.contains(search, true) })
            }.map { it.item }.sortedBy { it.name.lowercase() }
            val summary = InventoryCountSummary(
                totalItems = found.size, totalInOrders = found.sumOf { it.inOrders }, totalOnShelf = found.sumOf { it.onShelf },
                averageUnitCost = cents(found.map { it.unitCost }.average().takeIf { !it.isNaN() } ?: 0.0),
                averageSellingPrice = cents(found.map { it.sellingPrice }.average().takeIf { !it.isNaN() } ?: 0.0),
            )
            CountInventoryItems(found.drop(arg<Int>("offset").coerceAtLeast(0)).take(arg<Int>("limit").coerceAtLeast(0)), summary)
        }
        // Other items of the store with the same name (the caller compares category and part type).
        method<List<InventoryItem>>("getSimilarInventoryItemByStore") {
            val id = arg<Int>("id")
            val name = arg<String>("name").trim()
            storeItems(arg("storeId")).map { it.item }.filter { it.id != id && it.name.equals(name, ignoreCase = true) }
        }
        method<Unit>("createOrUpdateInventoryItem") { save(arg("item"), null) }
        method<Unit>("createInventoryItem") {
            val item = arg<InventoryItem>("item")
            save(
                item.copy(id = 0, skus = arg("skus"), deviceBrands = brandsNamed(arg("brandNames")), deviceModels = modelsNamed(arg("modelNames"))),
                arg("deviceTypes"),
            )
        }
        method<Unit>("updateInventoryItem") {
            val item = arg<InventoryItem>("item")
            val old = ownItem(item.id)
            // An item moves to another store only where the caller works too; its devices change by a move only.
            save(item.copy(storeId = item.storeId.takeIf { it != 0 } ?: old.item.storeId, deviceBrands = old.item.deviceBrands, deviceModels = old.item.deviceModels), null)
        }
        method<Unit>("deleteInventoryItem") { backend.ticketData.inventory.remove(ownItem(arg("id")).item.id) }
        method<Unit>("bulkInsertInventoryItems") {
            arg<List<BulkInventoryItem>>("inventoryItems").forEach { row ->
                val item = InventoryItem(
                    storeId = row.bId, category = row.category, name = row.name, trackInventory = row.trackInventory, onShelf = row.onShelf,
                    inOrders = row.inOrder, unitCost = row.cost, sellingPrice = row.sellingPrice, active = !row.disabled, taxable = row.taxes,
                    skus = row.skus, deviceBrands = brandsNamed(row.modelBrands), deviceModels = modelsNamed(row.modelGrouped),
                ).withPartType(row.partType)
                save(item, row.deviceType)
            }
        }
        // Moves an item to another category, part type and set of devices.
        method<Unit>("moveInventoryItem") {
            val move = arg<MoveInventoryItem>("item")
            val old = ownItem(move.inventoryItem.id)
            val item = old.item.copy(category = move.category, deviceBrands = brandsNamed(move.brands), deviceModels = modelsNamed(move.models))
                .withPartType(move.partType)
            save(item, move.deviceType)
        }
        // Taking an item onto a ticket takes one off the shelf; giving it back puts one back (tracked items only).
        method<Unit>("handleInventoryItemStock") {
            val record = ownItem(arg("inventoryItemId"))
            if (record.item.trackInventory) {
                record.item = record.item.copy(onShelf = record.item.onShelf + if (arg<Boolean>("reduceStock")) -1 else 1)
            }
        }
        method<Unit>("updateInventorySkus") {
            val record = ownItem(arg("itemId"))
            val skus = runCatching { wire.decodeFromString(ListSerializer(InventoryItemSku.serializer()), arg<String>("skusJson")) }
                .getOrElse { refuse(HttpStatusCode.BadRequest, "skusJson: ${it.message}") }
            record.item = record.item.copy(skus = skus.filter { it.itemId == record.item.id || it.itemId == 0 }.map { it.sku.trim() }.filter { it.isNotEmpty() }.distinct())
        }
        method<List<InventoryItemSku>>("getSkus") {
            val sku = arg<String>("sku").trim()
            storeItems(arg("storeId")).flatMap { r -> r.item.skus.filter { it.equals(sku, ignoreCase = true) }.map { InventoryItemSku(r.item.id, it) } }
        }
        method<List<InventoryItemSku>>("getSkusByStore") {
            storeItems(arg("storeId")).flatMap { r -> r.item.skus.map { InventoryItemSku(r.item.id, it) } }
        }
        method<List<InventoryItemDeviceModel>>("getInventoryModelsByItemId") {
            ownItem(arg("itemId")).item.let { item -> item.deviceModels.map { InventoryItemDeviceModel(item.id, it) } }
        }
        // The store's own part types in a category: those its items use.
        method<List<InventoryItemOtherPart>>("findInventoryOtherPartsByStore") {
            val storeId = arg<Int>("storeId")
            val category = arg<CheckinInventoryCategories>("category")
            storeItems(storeId).map { it.item }.filter { it.category == category && it.partType == null }.mapNotNull { it.otherPartType }
                .distinctBy { it.lowercase() }.mapIndexed { index, name -> InventoryItemOtherPart(index + 1, storeId, category, name) }
        }
        method<List<InventoryItemOtherDevice>>("getOtherItemsByStore") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            backend.ticketData.otherDevices.filter { it.storeId == storeId }
        }
        method<Unit>("createInventoryItemOtherDevice") {
            val device = arg<InventoryItemOtherDevice>("item")
            backend.storeOf(userId, device.storeId)
            val devices = backend.ticketData.otherDevices
            if (device.type.isBlank()) refuse(HttpStatusCode.BadRequest, "a device kind needs a name")
            val index = devices.indexOfFirst { it.id == device.id && device.id != 0 || it.storeId == device.storeId && it.type.equals(device.type.trim(), true) }
            if (index >= 0) devices[index] = device.copy(id = devices[index].id, type = device.type.trim())
            else devices += device.copy(id = backend.nextId(), type = device.type.trim())
        }
        method<List<DeviceBrandConfiguration>>("getDeviceBrandsConfigurations") { backend.ticketData.catalog.configurations.toList() }
        method<List<DeviceBrandConfiguration>>("getDeviceBrandConfigurationsByIds") {
            val ids = arg<List<Int>>("brandIds")
            backend.ticketData.catalog.configurations.filter { it.brandId in ids }
        }
    }
}
