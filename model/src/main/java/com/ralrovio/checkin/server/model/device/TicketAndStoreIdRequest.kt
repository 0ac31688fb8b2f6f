/*
 * Serializable payload pairing a ticket id with the id of a store.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class TicketAndStoreIdRequest(val ticketId: Int, val storeId:Int)
