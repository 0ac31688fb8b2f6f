/*
 * Describes one new inventory item as a serializable payload covering store, category, device
 * types, brands, models, SKUs, stock counts, tax flag and prices.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

/**
 * When decoding, deviceType is the only required key; any other missing key takes its default, so
 * an input without trackInInventory yields a tracked item with zero stock and zero prices.
 */
@Serializable
data class CreateInventoryItemRequest(
    val storeId: Int = 0,
    val categoryId: String = "",
    val deviceType: List<String>,
    val brands: List<String> = emptyList(),
    val models: List<String> = emptyList(),
    val name: String = "",
    val skus: List<String> = emptyList(),
    val partType: String = "",
    val trackInInventory: Boolean = true,
    val onShelf: Int = 0,
    val inOrders: Int = 0,
    val taxable: Boolean = false,
    val unitCost: Double = 0.0,
    val sellingPrice: Double = 0.0,
    val isOtherPart: Boolean = false,
)
