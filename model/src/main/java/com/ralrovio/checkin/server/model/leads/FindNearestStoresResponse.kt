/*
 * A serializable response that wraps a list of NearestStore entries.
 */
package com.ralrovio.checkin.server.model.leads

import kotlinx.serialization.Serializable

@Serializable
data class FindNearestStoresResponse(
    val stores: List<NearestStore>
)
