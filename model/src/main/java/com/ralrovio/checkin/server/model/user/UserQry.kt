/*
 * Holds a user's profile, verification flags, store number and activity counters as one
 * serializable value, with both timestamps written as ISO-8601 text.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts missing keys; created and lastSeen default to the
 * current clock time at construction, so two default-built instances usually differ under
 * equality.
 */
@Serializable
data class UserQry(
    val id: String = "",
    val isTestUser: Boolean = false,
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val isEmailVerified: Boolean = false,
    @Serializable(with = InstantIso8601Serializer::class)
    val created: Instant = Clock.System.now(),
    @Serializable(with = InstantIso8601Serializer::class)
    val lastSeen: Instant = Clock.System.now(),
    val mobilePhoneCountryCode: String = "",
    val mobilePhoneNumber: String = "",
    val isMobilePhoneVerified: Boolean = false,
    val storeId: Int = 0,
    val credits: Int = 0,
    val totalCheckIns: Int = 0,
    val totalBatches: Int = 0
)
