/*
 * Holds the store id, name, phone code and number, contact name and email used to create a vendor.
 */
package com.ralrovio.checkin.server.model.vendor

import kotlinx.serialization.Serializable

@Serializable
data class VendorCreateRequest(
    val storeId: Int,
    val name: String,
    val mobilePhoneCode: String,
    val mobilePhoneNumber: String,
    val contactName: String,
    val email: String,
)
