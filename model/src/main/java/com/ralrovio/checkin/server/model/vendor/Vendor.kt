/*
 * Serializable Vendor record of store and contact fields; every property has a default, so kotlinx
 * decoding accepts input missing any key.
 */
package com.ralrovio.checkin.server.model.vendor

import kotlinx.serialization.Serializable

@Serializable
data class Vendor(
    val id: Int = 0,
    val name: String = "",
    val storeId: Int = 0,
    val mobilePhoneCode: String = "",
    val mobilePhoneNumber: String = "",
    val contactName: String = "",
    val email: String = "",
)
