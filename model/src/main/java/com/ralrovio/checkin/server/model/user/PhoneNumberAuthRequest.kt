/*
 * A serializable request that pairs a country code and phone number with a verification code.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class PhoneNumberAuthRequest(
    val phoneCountryCode: String,
    val phoneNumber: String,
    val verificationCode: String,
)
