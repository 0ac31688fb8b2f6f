/*
 * Serializable record of one change to a user's credit balance, with the amounts before and after.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Fields left out at construction default to the creation time, zero amounts and ADDED; refillDate
 * serializes as ISO-8601 text.
 */
@Serializable
data class CreditsLog(
    @Serializable(with = InstantIso8601Serializer::class)
    val refillDate: Instant = Clock.System.now(),
    val previousAmount: Int = 0,
    val currentAmount: Int = 0,
    val userName: String,
    val action: CreditsLogAction = CreditsLogAction.ADDED
)
