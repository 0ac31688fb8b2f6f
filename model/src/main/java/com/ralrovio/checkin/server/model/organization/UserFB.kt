/*
 * Kotlinx-serializable record pairing an optional string id with a UserInfoFB value.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class UserFB(
    val id: String?,
    val info: UserInfoFB,
)
