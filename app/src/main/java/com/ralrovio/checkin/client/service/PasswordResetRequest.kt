/*
 * Carries a password reset request's type and email as one serializable value.
 */
package com.ralrovio.checkin.client.service

import kotlinx.serialization.Serializable

/**
 * Both fields serialize under their Kotlin property names.
 */
@Serializable
internal data class PasswordResetRequest(
    val requestType: String,
    val email: String
)
