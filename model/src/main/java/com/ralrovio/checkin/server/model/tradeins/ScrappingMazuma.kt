/*
 * Holds one device's prices for excellent, good and faulty condition, with capacity and an
 * optional database model name.
 */
package com.ralrovio.checkin.server.model.tradeins

data class ScrappingMazuma(
    val type: String,
    val brand: String,
    val model: String,
    val excellentPrice: Double,
    val goodPrice: Double,
    val faultyPrice: Double,
    val capacity: Int,
    val deviceModelDb: String? = null
)
