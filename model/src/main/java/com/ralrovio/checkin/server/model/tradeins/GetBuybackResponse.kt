/*
 * Bundles one required buyback with related records that may each be null: contract, terms,
 * customer, device test and store.
 */
package com.ralrovio.checkin.server.model.tradeins

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.tradeins.BuyBack
import com.adcentral.client.model.tradeins.Contract

/**
 * Terms reuse the Contract type, so one response can carry two separate Contract values.
 */
data class GetBuybackResponse(
    val buyback: BuyBack,
    val contract: Contract?,
    val terms: Contract?,
    val customer: Customer?,
    val test: DeviceTest?,
    val store: Store?
)
