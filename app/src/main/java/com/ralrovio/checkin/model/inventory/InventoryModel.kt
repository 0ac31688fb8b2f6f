/*
 * Maps an InventoryItem onto the view model, turning category, part type and device types into
 * display names.
 */
package com.ralrovio.checkin.model.inventory

import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.toDisplayName
import com.adcentral.client.model.device.toDisplayName

fun InventoryItem.toInventoryItemViewModel(): InventoryItemViewModel {
    // A set partType gives its display name, otherwise otherPartType is used, and if both are null
    // the field falls back to an empty string.
    val partType = if (this.partType != null) this.partType?.toDisplayName()
        else this.otherPartType
    // Device types come from the models and are deduplicated, so two models of one type give one
    // entry.
    return InventoryItemViewModel(
        id = this.id,
        storeId = this.storeId,
        category = this.category.toDisplayName(),
        deviceType = this.deviceModels.map { it.type.toDisplayName() }.distinct(),
        name = this.name,
        skus = this.skus,
        partType = partType ?: "",
        trackInventory = this.trackInventory,
        onShelf = this.onShelf,
        inOrders = this.inOrders,
        taxable = this.taxable,
        unitCost = this.unitCost,
        sellingPrice = this.sellingPrice,
        selectedBrands = this.deviceBrands.map { it.name },
        selectedModels = this.deviceModels.map { it.name },
    )
}
