/*
 * Plain value record joining a model and brand to an amount and sort order.
 */
package com.ralrovio.checkin.server.model.tradeins

data class DeviceModelSummary(
    val model: String,
    val brand: String,
    val amount: Int,
    val sortOrder: Int,
)
