/*
 * Serializable response body that carries a list of Store objects.
 */
package com.ralrovio.checkin.server.model.leads

import com.adcentral.client.model.core.Store
import kotlinx.serialization.Serializable

@Serializable
data class GetLeadsStoresResponse(
    val stores: List<Store>,
)
