/*
 * Serializable request body carrying one verification code as a string.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserVerifyPhoneRequest(
    val verificationCode: String
)
