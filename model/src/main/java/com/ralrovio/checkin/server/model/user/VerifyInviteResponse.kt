/*
 * Serializable response wrapping an Organization that may be null.
 */
package com.ralrovio.checkin.server.model.user

import com.adcentral.client.model.core.Organization
import kotlinx.serialization.Serializable

@Serializable
data class VerifyInviteResponse(
    val organization: Organization?
)
