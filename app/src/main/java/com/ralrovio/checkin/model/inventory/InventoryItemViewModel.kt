/*
 * Holds one inventory item as plain strings, lists, counts and prices, each field defaulted so an
 * empty instance tracks inventory.
 */
package com.ralrovio.checkin.model.inventory

/**
 * As a data class, its equality and copy() cover all fifteen fields.
 */
data class InventoryItemViewModel(
    val id: Int = 0,
    val storeId: Int = 0,
    val category: String = "",
    val deviceType: List<String> = emptyList(),
    val name: String = "",
    val skus: List<String> = emptyList(),
    val partType: String = "",
    val trackInventory: Boolean = true,
    val onShelf: Int = 0,
    val inOrders: Int = 0,
    val taxable: Boolean = false,
    val unitCost: Double = 0.0,
    val sellingPrice: Double = 0.0,
    val selectedBrands: List<String> = emptyList(),
    val selectedModels: List<String> = emptyList()
)
