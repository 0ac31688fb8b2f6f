/*
 * Serializable search result pairing a customers list with an independent totalCustomers count.
 */
package com.ralrovio.checkin.server.model.customer

import com.adcentral.client.model.core.Customer
import kotlinx.serialization.Serializable

@Serializable
data class CustomerSearchResponse(val customers: List<Customer>, val totalCustomers: Int)
