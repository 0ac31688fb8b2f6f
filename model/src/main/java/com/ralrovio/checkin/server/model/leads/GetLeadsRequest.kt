/*
 * Holds the parameters for fetching one store's leads: search text, lead statuses, a from/to time
 * window and paging values, all serializable.
 */
package com.ralrovio.checkin.server.model.leads

import com.adcentral.client.model.leads.LeadStatuses
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Both Instant fields are encoded as ISO-8601 strings.
 */
@Serializable
data class GetLeadsRequest(
    val storeId: Int,
    val search: String,
    val statuses: List<LeadStatuses>,
    @Serializable(with = InstantIso8601Serializer::class)
    val to: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val from: Instant,
    val first: Int,
    val offset: Int
)
