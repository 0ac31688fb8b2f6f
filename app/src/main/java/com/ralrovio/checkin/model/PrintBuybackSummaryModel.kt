/*
 * Bundles one trade-in summary for a date and store: the device count, money totals, and lists of
 * per-model, per-group and per-status summaries.
 */
package com.ralrovio.checkin.model

import com.adcentral.client.model.core.Store
import com.ralrovio.checkin.server.model.tradeins.DeviceGroupSummary
import com.ralrovio.checkin.server.model.tradeins.DeviceModelSummary
import com.ralrovio.checkin.server.model.tradeins.StatusGroupSummary

/**
 * Every field has a default, so an instance built with no arguments has an empty date, zero
 * totals, empty lists and a Store filled with zeros, nulls and empty strings. totalProfit is
 * passed in, not derived from revenue and investment.
 */
data class PrintBuybackSummaryModel(
    val date: String = "",
    val totalDevices: Int = 0,
    val totalInvested: Double = 0.0,
    val totalRevenue: Double = 0.0,
    val totalProfit: Double = 0.0,
    val deviceModels: List<DeviceModelSummary> = listOf(),
    val deviceGradings: List<DeviceGroupSummary> = listOf(),
    val cosmeticGradings: List<DeviceGroupSummary> = listOf(),
    val manualTestings: List<DeviceGroupSummary> = listOf(),
    val glassCracks: List<DeviceGroupSummary> = listOf(),
    val store: Store = Store(0, 0, null, null, "", "", null, "", "", null, "", null, null, "", ""),
    val tradeInsStatus: List<StatusGroupSummary> = listOf()
)
