/*
 * Carries a list of integer organization ids as a kotlinx-serializable request payload.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class GetOrganizationByIdRequest(
    val organizationIds: List<Int>,
)
