/*
 * Wraps the stores found for an organization in one serializable response body.
 */
package com.ralrovio.checkin.server.model.organization

import com.adcentral.client.model.core.Store
import kotlinx.serialization.Serializable

@Serializable
data class FindStoresForOrganizationResponse(
    val stores: List<Store>
)
