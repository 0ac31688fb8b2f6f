/*
 * Serializable paging and text-search request for one store's inventory items.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class FindAllInventoryItemsForStoreRequest(
    val offset: Int = 0,
    val limit: Int = MAX_LIMIT,
    val storeId: Int,
    val query: String = "",
) {
    companion object {
        /**
         * Used as the default limit when a request omits it.
         */
        const val MAX_LIMIT = 50
    }
}
