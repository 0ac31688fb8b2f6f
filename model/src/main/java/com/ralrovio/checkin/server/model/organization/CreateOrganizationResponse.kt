/*
 * Wraps one Organization from the client model package in an object that kotlinx.serialization can
 * encode and decode.
 */
package com.ralrovio.checkin.server.model.organization

import com.adcentral.client.model.core.Organization
import kotlinx.serialization.Serializable

@Serializable
data class CreateOrganizationResponse(
    val organization: Organization,
)
