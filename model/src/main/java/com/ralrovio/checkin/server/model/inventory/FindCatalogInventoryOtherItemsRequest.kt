/*
 * Serializable request with an offset and limit, a required store id and device types, and
 * category fields that default to empty strings.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class FindCatalogInventoryOtherItemsRequest(
    val offset: Int = 0,
    val limit: Int = 50,
    val storeId: Int,
    val deviceType: List<String>,
    val categoryId : String = "",
    val categoryItem : String = ""
) {
    companion object {
        /**
         * Same value as the default limit, so a request built without a limit uses exactly this
         * maximum.
         */
        const val MAX_LIMIT = 50
    }
}
