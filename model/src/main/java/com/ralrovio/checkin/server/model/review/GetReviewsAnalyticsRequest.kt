/*
 * Serializable request giving a store id and a time range as kotlinx Instants.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
class GetReviewsAnalyticsRequest(
    val storeId: Int,
    val from: Instant,
    val to: Instant
)
