/*
 * Holds a store location's address and contact details as a serializable value, where only
 * address, locationName and location are required.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

/**
 * When decoding, the nullable fields may be absent and become null, but a missing address,
 * locationName or location makes decoding fail.
 */
@Serializable
data class StoreInfoLocationFB(
    val country: String? = null,
    val address: String,
    val locationName: String,
    val phone: String? = null,
    val unitAddress: String? = null,
    val website: String? = null,
    val dialCode: DialCodeFB? = null,
    val location: LocationFB,
    val email: String? = null
)
