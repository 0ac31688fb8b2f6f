/*
 * Groups inventory items under a name; items is a var, so the list can be replaced after
 * construction.
 */
package com.ralrovio.checkin.presentation.device

import com.adcentral.client.model.checkin.InventoryItem

data class InventorySection(
    val name: String = "",
    var items: List<InventoryItem> = emptyList()
)
