package com.ralrovio.checkin.model.inventory

import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModel

/**
 * Data class used to hold inventory item data from csv file for validation
 *
 * @param rowId row id of item
 * @param name name of inventory item
 * @param brands list of brands of inventory item
 * @param models list of models of inventory item
 * @param deviceType device types of inventory item
 * @param categoryType name of category of inventory item
 * @param partType type of inventory item
 * @param onShelf numbers of inventory item on shelf
 * @param inOrder number of inventory item added to order
 * @param cost cost of inventory item
 * @param sellingPrice selling price of inventory item
 * @param skus list of skus
 * @param itemValid check the item data is valid or invalid
 * @param trackInventory track inventory
 */
data class InventoryItemCsv(
    val rowId: Int,
    val name: String,
    val brands: List<DeviceBrand>,
    val models: List<DeviceModel>,
    val deviceType: List<String>?,
    val categoryType: String?,
    val partType: String?,
    val onShelf: Int,
    val inOrder: Int,
    val taxes: Boolean,
    val cost: Double,
    val sellingPrice: Double,
    val skus: List<String>,
    val itemValid: Boolean,
    val trackInventory: Boolean
)
