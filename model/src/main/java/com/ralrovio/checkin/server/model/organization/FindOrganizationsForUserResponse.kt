/*
 * Wraps a list of organizations in one serializable object; the list may be empty.
 */
package com.ralrovio.checkin.server.model.organization

import com.adcentral.client.model.core.Organization
import kotlinx.serialization.Serializable

@Serializable
data class FindOrganizationsForUserResponse(
    val organizations: List<Organization>,
)
