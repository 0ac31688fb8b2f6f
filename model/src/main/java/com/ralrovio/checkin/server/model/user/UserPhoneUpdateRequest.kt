/*
 * Serializable request with a mobile country code and number; the property names become its
 * serialized keys.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserPhoneUpdateRequest(
    val mobilePhoneCountryCode: String,
    val mobilePhoneNumber: String
)
