/*
 * Holds one manual test report as display values: its ids, the customer and store, check-in info,
 * repair lines and totals, mostly kept as text.
 */
package com.ralrovio.checkin.presentation.device

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store

/**
 * Every property has a default, so a call with no arguments yields an empty report with
 * placeholder Customer and Store objects; amounts and percentages are strings, and nothing here
 * keeps the five repairs lists the same length.
 */
data class ManualTestReportPresentation(
    val id: String = "",
    val date: String = "",
    val qrCode: String = "",
    val customer: Customer = Customer(0, 0, "", "1", ""),
    val store: Store = Store(0, 0, null, null, "", "", null, "", "", null, "", null, null, "", ""),
    val manualCheckInInfo: ManualCheckInPresentation = ManualCheckInPresentation(),
    val repairs: List<String> = listOf(),
    val repairsUnitPrice: List<String> = listOf(),
    val repairsTax: List<String> = listOf(),
    val repairsQuantity: List<String> = listOf(),
    val repairsSubTotal: List<String> = listOf(),
    val barCode: String = "",
    val password: String = "",
    val batteryHealth: String = "",
    val assetLocation: String = "",
    val subTotal: String = "",
    val taxPercent: String = "",
    val tax: String = "",
    val total: String = "",
    val untested: String = "",
    val accessories: String = "",
    val comments: String = "",
    val deviceUntested: Boolean = false
)
