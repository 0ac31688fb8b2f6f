/*
 * Serializable install record tied to a store by storeId; lastSeen is written and read as an
 * ISO-8601 timestamp string.
 */
package com.ralrovio.checkin.server.model.install

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class Install(
    val id: String,
    val storeId: Int,
    val name: String,
    @Serializable(with = InstantIso8601Serializer::class)
    val lastSeen: Instant,
)
