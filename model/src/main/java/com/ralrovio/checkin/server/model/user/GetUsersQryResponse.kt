/*
 * Serializable payload that pairs a totalRows count with a list of UserQry entries.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class GetUsersQryResponse(
    val totalRows: Int,
    val users: List<UserQry>
)
