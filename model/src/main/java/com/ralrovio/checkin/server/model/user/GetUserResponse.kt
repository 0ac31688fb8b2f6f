/*
 * Kotlinx-serializable data class that wraps exactly one User in its user field.
 */
package com.ralrovio.checkin.server.model.user

import com.adcentral.client.model.core.User
import kotlinx.serialization.Serializable

@Serializable
data class GetUserResponse(
    val user: User
)
