// Stand-in for the outside library package com.adcentral.client.model.checkin (a store's inventory).
package com.adcentral.client.model.checkin

import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceTypes
import kotlinx.serialization.Serializable

/** An item a store stocks or sells; [partType] is null when the kind is free text ([otherPartType]). */
@Serializable
data class InventoryItem(
    val id: Int = 0,
    val storeId: Int = 0,
    val category: CheckinInventoryCategories = CheckinInventoryCategories.PARTS,
    val name: String = "",
    val partType: CheckinInventoryPartTypes? = null,
    val otherPartType: String? = null,
    val trackInventory: Boolean = false,
    val onShelf: Int = 0,
    val inOrders: Int = 0,
    val unitCost: Double = 0.0,
    val sellingPrice: Double = 0.0,
    val active: Boolean = true,
    val taxable: Boolean = false,
    val skus: List<String> = emptyList(),
    val deviceBrands: List<DeviceBrand> = emptyList(),
    val deviceModels: List<DeviceModel> = emptyList(),
) {
    constructor(
        id: Int = 0, storeId: Int = 0, category: CheckinInventoryCategories = CheckinInventoryCategories.PARTS, name: String = "",
        partType: CheckinInventoryPartTypes? = null, customPartType: String?, trackInventory: Boolean = false, onShelf: Int = 0,
        inOrders: Int = 0, unitCost: Double = 0.0, sellingPrice: Double = 0.0, active: Boolean = true, taxable: Boolean = false,
        skus: List<String> = emptyList(),
    ) : this(id, storeId, category, name, partType, customPartType, trackInventory, onShelf, inOrders, unitCost, sellingPrice, active, taxable, skus, emptyList(), emptyList())
}

/** One row of an inventory import. */
@Serializable
data class BulkInventoryItem(
    val bId: Int = 0,
    val category: CheckinInventoryCategories = CheckinInventoryCategories.PARTS,
    val name: String = "",
    val skus: List<String> = emptyList(),
    val partType: String = "",
    val trackInventory: Boolean = false,
    val onShelf: Int = 0,
    val inOrder: Int = 0,
    val cost: Double = 0.0,
    val sellingPrice: Double = 0.0,
    val deviceType: List<DeviceTypes> = emptyList(),
    val modelBrands: List<String> = emptyList(),
    val modelGrouped: List<String> = emptyList(),
    val taxes: Boolean = false,
    val disabled: Boolean = false,
)

/** Moves [inventoryItem] to another category, part type and set of devices. */
@Serializable
data class MoveInventoryItem(
    val category: CheckinInventoryCategories = CheckinInventoryCategories.PARTS,
    val partType: String? = null,
    val deviceType: List<DeviceTypes> = emptyList(),
    val brands: List<String> = emptyList(),
    val models: List<String> = emptyList(),
    val inventoryItem: InventoryItem = InventoryItem(),
) {
    val item: InventoryItem get() = inventoryItem
}

@Serializable
data class InventoryItemSku(val itemId: Int = 0, val sku: String = "")

/** A device kind a store added beside the built-in ones. */
@Serializable
data class InventoryItemOtherDevice(val id: Int = 0, val storeId: Int = 0, val type: String = "") {
    val deviceName: String get() = type
}

/** A free-text part type a store used in [category]. */
@Serializable
data class InventoryItemOtherPart(
    val id: Int = 0,
    val storeId: Int = 0,
    val category: CheckinInventoryCategories = CheckinInventoryCategories.PARTS,
    val name: String = "",
)

/** A device model an inventory item fits. */
@Serializable
data class InventoryItemDeviceModel(val itemId: Int = 0, val model: DeviceModel = DeviceModel())

/** A device type a brand makes. */
@Serializable
data class DeviceBrandConfiguration(val id: Int = 0, val brandId: Int = 0, val type: DeviceTypes = DeviceTypes.SMARTPHONE)

/** Totals over all inventory items matching a search. */
@Serializable
data class InventoryCountSummary(
    val totalItems: Int = 0,
    val totalInOrders: Int = 0,
    val totalOnShelf: Int = 0,
    val averageUnitCost: Double = 0.0,
    val averageSellingPrice: Double = 0.0,
)

/** One page of an inventory search with the totals over every match. */
@Serializable
data class CountInventoryItems(
    val items: List<InventoryItem> = emptyList(),
    val countSummary: InventoryCountSummary = InventoryCountSummary(),
)
