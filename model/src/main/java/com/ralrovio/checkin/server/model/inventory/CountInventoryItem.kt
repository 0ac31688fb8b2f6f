/*
 * Serializable inventory summary of row, order and shelf totals plus average cost and price, each
 * field defaulting to zero.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class CountInventoryItem(
    val totalRows: Int = 0,
    val totalInOrders: Int = 0,
    val totalOnShelf: Int = 0,
    val avgUnitCost: Double = 0.0,
    val avgSellingPrice: Double = 0.0
)
