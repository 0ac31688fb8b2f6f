/*
 * Defines a kotlinx-serializable lead query: search text, store and status lists, an Instant range
 * written as ISO-8601 strings, plus first, offset and organization numbers.
 */
package com.ralrovio.checkin.server.model.leads

import com.adcentral.client.model.leads.LeadStatuses
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Parameter order puts to before from, so positional constructor calls must follow it.
 */
@Serializable
data class GetLeadsManagerRequest(
    val search: String,
    val leadStores: List<Int>,
    val statuses: List<LeadStatuses>,
    @Serializable(with = InstantIso8601Serializer::class)
    val to: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val from: Instant,
    val first: Int,
    val offset: Int,
    val organizationId: Int,
)
