/*
 * Serializable batch of customers for one store id; validateEmail is true unless the input sets
 * it.
 */
package com.ralrovio.checkin.server.model.customer

import com.adcentral.client.model.core.Customer
import kotlinx.serialization.Serializable

@Serializable
data class CustomerBulkInsertRequest(
    val storeId: Int,
    val customers: List<Customer>,
    val validateEmail: Boolean = true
)
