package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

/**
 * The dashboard's last-seen call: only the user's and organization's ids, so no other field of the user is sent.
 */
@Serializable
data class UserLastSeenRequest(
    val firstAdmin: Boolean,
    val idUsers: String,
    val idOrganization: Int,
)
