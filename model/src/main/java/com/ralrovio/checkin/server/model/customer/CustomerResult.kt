/*
 * Outcome of a customer operation: Success holds a non-null customer, Error holds optional,
 * possibly null, error data.
 */
package com.ralrovio.checkin.server.model.customer

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CustomerResult {

    data class Success(val customer: Customer) : CustomerResult()

    data class Error(val data: ResponseErrorData? = null) : CustomerResult()

}
