/*
 * Carries the fields for updating one inventory item as a kotlinx-serializable payload.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent JSON keys decode to it: zero, empty, false, but true for
 * trackInInventory.
 */
@Serializable
data class UpdateInventoryItemRequest(
    val id: Int = 0,
    val storeId: Int = 0,
    val categoryId: String = "",
    val name: String = "",
    val skus: List<String> = emptyList(),
    val partType: String = "",
    val trackInInventory: Boolean = true,
    val onShelf: Int = 0,
    val inOrders: Int = 0,
    val taxable: Boolean = false,
    val unitCost: Double = 0.0,
    val sellingPrice: Double = 0.0,
    val isOtherPart: Boolean = false
)
