/*
 * Serializable payload with a store id, a page number and a query string that may be null.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class TicketListWithPriceRequest(val storeId:Int, val page: Int, val query: String?)
