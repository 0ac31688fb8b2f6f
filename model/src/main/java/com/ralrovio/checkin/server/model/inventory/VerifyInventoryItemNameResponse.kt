/*
 * Serializable payload carrying the single boolean answer to an inventory item name verification.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class VerifyInventoryItemNameResponse(
    val result: Boolean,
)
