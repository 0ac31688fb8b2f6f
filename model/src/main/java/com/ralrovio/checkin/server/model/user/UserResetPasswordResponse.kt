/*
 * Serializable reply to a password reset, carrying only a boolean result flag.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserResetPasswordResponse(
    val result: Boolean,
)
