/*
 * Serializable organization record in which every field has a default, and lastUsed is encoded as
 * ISO-8601 text.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * lastUsed defaults to the clock when each instance is built, so input without it decodes as now.
 */
@Serializable
data class Organization (
val id:Int = 0,
val name: String = "",

@Serializable(with = InstantIso8601Serializer::class)
val lastUsed: Instant = Clock.System.now(),
val logoFile: String = "",
val allowEditTradeinPricing: Boolean = false,
)
