/*
 * Wraps a phone-number auth result as one nested serializable field.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserPhoneNumberAuthItemResponse(
    val userPhoneNumberAuthResponse: UserPhoneNumberAuthResponse
)
