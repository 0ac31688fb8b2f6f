/*
 * Describes a device by brand, model, carrier mode and integer capacity.
 */
package com.ralrovio.checkin.server.model.tradeins

data class TradeInDeviceData(
    val brand: String,
    val deviceModel: String,
    val carrierMode: String,
    val capacity: Int
)
