/*
 * Serializable response body whose single boolean reports the outcome of a move.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class MoveInventoryItemsResponse(
    val result: Boolean
)
