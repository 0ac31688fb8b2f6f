/*
 * Serializable query for one store's customers; paging defaults to offset 0 and MAX_LIMIT results.
 */
package com.ralrovio.checkin.server.model.customer

import kotlinx.serialization.Serializable

@Serializable
data class CustomerSearchRequest(val offset: Int = 0, val limit: Int = MAX_LIMIT, val storeId: Int, val query: String) {
    companion object {
        const val MAX_LIMIT = 50
    }
}
