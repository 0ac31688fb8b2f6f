/*
 * Serializable wrapper holding a single organization, which may be null.
 */
package com.ralrovio.checkin.server.model.organization

import com.adcentral.client.model.core.Organization
import kotlinx.serialization.Serializable

@Serializable
data class SingleOrganizationResponse(
    val organization: Organization?
)
