/*
 * Serializable request holding a country code and a phone number as separate plain strings.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserPhoneNumberRequest(
    val countryCode: String,
    val phoneNumber: String
)
