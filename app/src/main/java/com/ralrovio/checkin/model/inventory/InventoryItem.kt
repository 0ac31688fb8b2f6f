package com.ralrovio.checkin.model.inventory

/**
 * Data class used to create new inventory item
 *
 * @param name name of inventory item
 * @param brandId id of brand of inventory item
 * @param modelId id of model of inventory item
 * @param deviceType device type of inventory item
 * @param categoryType name of category of inventory item
 * @param inventoryType type of inventory item
 * @param onShelf numbers of inventory item on shelf
 * @param inOrder number of inventory item added to order
 * @param cost cost of inventory item
 * @param sellingPrice selling price of inventory item
 * @param skus list of skus
 */
data class InventoryItem (
    val name: String,
    val brandId: Int,
    val modelId: Int,
    val deviceType: String,
    val categoryType: String,
    val inventoryType: String,
    val onShelf: Int,
    val inOrder: Int,
    val taxes: Boolean,
    val cost: Double,
    val sellingPrice: Double,
    val skus: List<String>
)
