/*
 * Serializable request for one customer's contacts, paged by offset and limit.
 */
package com.ralrovio.checkin.server.model.customer

import kotlinx.serialization.Serializable

@Serializable
data class CustomerContactsByCustomerRequest(
    val customerId: Int,
    val offset: Int,
    val limit: Int
)
