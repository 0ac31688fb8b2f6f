/*
 * Holds one trade-in quote to send: store, customer, device model, capacity, carrier mode, offer
 * and status.
 */
package com.ralrovio.checkin.server.model.tradeins

import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.tradein.TradeinQuoteStatuses
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any field is absent.
 */
@Serializable
data class SendQuoteRequest(
    val storeId: Int,
    val customerId: Int,

    val deviceModelId: Int,
    val deviceModelCapacityId: Int,
    val deviceCarrierMode: DeviceCarrierModes,

    val offer: Double,
    val status: TradeinQuoteStatuses
)
