/*
 * Represents a customer lookup outcome as a closed choice: customers with a total count, or an
 * error.
 */
package com.ralrovio.checkin.server.model.customer

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CustomersResult {
    data class Success(
        val customers: List<Customer>,
        val totalCustomers: Int
    ): CustomersResult()

    /**
     * Error details are optional and default to null.
     */
    data class Error(val data: ResponseErrorData? = null): CustomersResult()
}
