package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

/**
 * Represents a request to trigger a phone number authentication process.
 *
 * @property phoneCountryCode The country code of the phone number.
 * @property phoneNumber The phone number.
 */
@Serializable
data class TriggerPhoneNumberAuthRequest(
    val phoneCountryCode: String,
    val phoneNumber: String,
)
