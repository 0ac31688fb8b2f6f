/*
 * Serializable password reset request; all four string fields are required and non-null.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserResetPasswordRequest(
    val userEmail: String,
    val userPassword: String,
    val code: String,
    val phoneNumber: String,
)
