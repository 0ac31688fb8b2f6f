/*
 * Adds a trade-in pricing lookup to the repository that passes model, country, capacity and
 * carrier mode straight to the buyback client.
 */
package com.ralrovio.checkin.repository.tradeins

import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.tradeins.TradeInPricing

suspend fun TradeInsRepository.getFinalPricing(
    model:String,
    country:String,
    capacity:Int,
    carrierMode:DeviceCarrierModes): List<TradeInPricing>? {
    return apiClient.buyback.getTradeinPricing(model, country, capacity, carrierMode)
}
