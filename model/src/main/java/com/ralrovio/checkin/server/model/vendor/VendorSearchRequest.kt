/*
 * Serializable request to search vendors in one store by a query string, paged by offset and
 * limit.
 */
package com.ralrovio.checkin.server.model.vendor

import kotlinx.serialization.Serializable

@Serializable
data class VendorSearchRequest(
    val offset: Int = 0,
    val limit: Int = MAX_LIMIT,
    val storeId: Int,
    val query: String
) {
    companion object {
        /**
         * Default for limit, so a request that leaves out paging starts at offset 0 and asks for
         * up to 50 vendors.
         */
        const val MAX_LIMIT = 50
    }
}
