/*
 * Serializable data class that pairs a user name with an email address.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class CprBlockedSignIn(
    val userName: String,
    val email: String,
)
