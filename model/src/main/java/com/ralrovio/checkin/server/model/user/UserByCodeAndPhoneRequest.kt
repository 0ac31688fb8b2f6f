/*
 * Serializable request that pairs a code with a country code and a phone number.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserByCodeAndPhoneRequest(
    val code: String,
    val countryCode: String,
    val phoneNumber: String
)
