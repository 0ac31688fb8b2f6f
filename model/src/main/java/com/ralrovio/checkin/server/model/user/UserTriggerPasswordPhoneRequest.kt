/*
 * Serializable request body holding a phone number and its country code as separate strings.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserTriggerPasswordPhoneRequest(
    val countryCode: String,
    val phoneNumber: String,
)
