/*
 * A serializable request that pairs a zip code with a country string.
 */
package com.ralrovio.checkin.server.model.leads

import kotlinx.serialization.Serializable

@Serializable
data class FindNearestStoresRequest(
    val zipCode: String,
    val country: String
)
