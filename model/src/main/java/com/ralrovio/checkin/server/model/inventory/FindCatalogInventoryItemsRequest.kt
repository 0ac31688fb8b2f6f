/*
 * Serializable request for one page of a store's catalog inventory items, with optional text
 * filters.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class FindCatalogInventoryItemsRequest (
    val offset: Int = 0,
    val limit: Int = MAX_LIMIT,
    val storeId: Int,
    val model: String = "",
    val categoryId: String = "",
    val categoryItem: String = "",
) {
    companion object {
        /**
         * Default page size when a request omits limit.
         */
        const val MAX_LIMIT = 50
    }
}
