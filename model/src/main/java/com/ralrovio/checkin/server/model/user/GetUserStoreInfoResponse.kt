/*
 * Serializable data class wrapping a list of UserQry entries in its users field.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class GetUserStoreInfoResponse(
    val users: List<UserQry>
)
