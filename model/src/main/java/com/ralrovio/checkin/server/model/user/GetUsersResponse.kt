/*
 * Serializable reply pairing a list of User records with a separate totalRows count.
 */
package com.ralrovio.checkin.server.model.user

import com.adcentral.client.model.core.User
import kotlinx.serialization.Serializable

@Serializable
data class GetUsersResponse(
    val totalRows: Int,
    val users: List<User>,
)
