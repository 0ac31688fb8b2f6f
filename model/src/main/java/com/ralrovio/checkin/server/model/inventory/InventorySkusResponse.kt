/*
 * Serializable holder for a list of SKU strings, encoded under the key skus.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class InventorySkusResponse(
    val skus: List<String>,
)
