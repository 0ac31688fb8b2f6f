/*
 * Serializable reply to a customer fetch, whose customer may be null.
 */
package com.ralrovio.checkin.server.model.customer

import com.adcentral.client.model.core.Customer
import kotlinx.serialization.Serializable

@Serializable
data class CustomerGetResponse(
    val customer: Customer?
)
