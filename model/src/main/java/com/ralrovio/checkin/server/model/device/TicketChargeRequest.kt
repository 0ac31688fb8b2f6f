/*
 * Serializable payload with ticket id and store id, carrying the price as a string rather than a
 * number.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class TicketChargeRequest(val ticketId: Int, val price: String, val storeId: Int)
