/*
 * Serializable request pairing a numeric store id with a SKU string for SKU verification.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class VerifyInventoryItemSkuRequest(
    val storeId: Int,
    val sku: String,
)
