/*
 * Serializable request naming the one customer to fetch, by integer id.
 */
package com.ralrovio.checkin.server.model.customer

import kotlinx.serialization.Serializable

@Serializable
data class CustomerGetRequest(
    val customerId: Int
)
