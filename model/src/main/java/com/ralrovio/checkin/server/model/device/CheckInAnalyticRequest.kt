/*
 * Serializable request naming a store and a time range for analytic queries.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Both bounds serialize as ISO-8601 text, and nothing checks that from comes before to.
 */
@Serializable
data class CheckInAnalyticRequest(
    val storeId: Int,
    @Serializable(with = InstantIso8601Serializer::class)
    val from: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val to: Instant
)
