/*
 * Serializable request body pairing a store with an item name.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class VerifyInventoryItemNameRequest(
    val id: Int = 0,
    val storeId: Int,
    val name: String
)
