/*
 * Holds one inventory report: a date, a store, device category, type, brand and model, and named
 * item sections, each with an empty default.
 */
package com.ralrovio.checkin.presentation.device

import com.adcentral.client.model.core.Store

data class InventoryReportPresentation(
    val date: String = "",
    val store: Store = Store(0, 0, null, null, "", "", null, "", "", null, "", null, null, "", ""),
    val category: String = "",
    val deviceType: String = "",
    val brand: String = "",
    val deviceModel: String = "",
    val sections: List<InventorySection> = emptyList()
)
