/*
 * Serializable body carrying one value: the verification code's lifetime in milliseconds.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserTriggerVerifyPhoneResponse (
    val codeExpiresInMillis: Long
)
