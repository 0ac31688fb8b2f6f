/*
 * Holds one store of an organization as a serializable value record, with every property defaulted
 * so a store can be built or decoded from partial data.
 */
package com.ralrovio.checkin.server.model.organization

import com.ralrovio.checkin.server.model.Country
import com.ralrovio.checkin.server.model.CountryIso2Serializer
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Missing fields fall back to their defaults when decoded, so created and lastSeen take the
 * current time at decoding rather than a stored one. Instants are written as ISO-8601 text and
 * country through CountryIso2Serializer.
 */
@Serializable
data class Store(
    val id: Int = 0,
    val organizationId: Int = 0,
    @Serializable(with = InstantIso8601Serializer::class)
    val created: Instant = Clock.System.now(),
    @Serializable(with = InstantIso8601Serializer::class)
    val lastSeen: Instant = Clock.System.now(),
    val name: String = "",
    val email: String = "",
    @Serializable(with = CountryIso2Serializer::class)
    val country: Country = Country.US,
    val phoneNumber: String = "",
    val address: String = "",
    val address2: String = "",
    val postalCode: String = "",
    val city: String = "",
    val state: String = "",
    val showDiagnosticFaq: Boolean = true,
    val zoneId: String? = null,
    val language: String = "en",
)
