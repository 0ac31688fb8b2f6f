/*
 * Holds the data needed to create a customer, with store, name and a phone split into code and
 * number.
 */
package com.ralrovio.checkin.server.model.customer

import com.adcentral.client.model.core.CustomerType
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be left out of serialized input: customerType becomes INDIVIDUAL and
 * the others null.
 */
@Serializable
data class CustomerCreateRequest(
    val storeId: Int,
    val name: String,
    val mobilePhoneCode: String,
    val mobilePhoneNumber: String,
    val email: String?,
    val customerType: CustomerType = CustomerType.INDIVIDUAL,
    val address: String? = null,
    val idNumber: String? = null,
    val taxVatNumber: String? = null,
)
