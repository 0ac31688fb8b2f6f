/*
 * Holds the serializable parameters of a paged inventory lookup for one store: offset and limit
 * for paging, plus text, category and list filters.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

/**
 * Only storeId lacks a default, so decoding fails when it is missing.
 */
@Serializable
data class FindInventoryItemsForStoreRequest(
    val offset: Int = 0,
    val limit: Int = MAX_LIMIT,
    val storeId: Int,
    val query: String = "",
    val categoryId: String = "Parts",
    val partType: List<String> = emptyList(),
    val deviceType: List<String>? = null,
    val brands: List<String>? = null,
    val models: List<String>? = null,
) {
    companion object {
        /**
         * Also the default limit, so a request without a limit asks for 50 items.
         */
        const val MAX_LIMIT = 50
    }
}
