/*
 * Serializable request pairing a string user id with a numeric organization id.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class FindStoresForUserAndOrganizationRequest(
    val userId: String,
    val organizationId: Int
)
