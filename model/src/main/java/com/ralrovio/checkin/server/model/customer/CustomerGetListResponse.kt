/*
 * Serializable response wrapping a list of Customer values, which must themselves be serializable.
 */
package com.ralrovio.checkin.server.model.customer

import com.adcentral.client.model.core.Customer
import kotlinx.serialization.Serializable

@Serializable
data class CustomerGetListResponse(
    val customers: List<Customer>
)
