/*
 * Holds a user's identity, contact details and verification flags as one serializable value, and
 * every field has a default, so any subset of fields can be given.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * created and lastSeen each call Clock.System.now() separately when they are omitted, so the two
 * may differ slightly.
 */
@Serializable
data class User(
    val id: String = "",
    val isTestUser: Boolean = false,
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val isEmailVerified: Boolean = false,
    val created: Instant = Clock.System.now(),
    val lastSeen: Instant = Clock.System.now(),
    val mobilePhoneCountryCode: String = "",
    val mobilePhoneNumber: String = "",
    val isMobilePhoneVerified: Boolean = false,
)
