/*
 * Serializable wrapper holding one organization, which may be null in the decoded payload.
 */
package com.ralrovio.checkin.server.model.organization

import com.adcentral.client.model.core.Organization
import kotlinx.serialization.Serializable

@Serializable
internal data class OrganizationResponse(
    val organization: Organization?
)
