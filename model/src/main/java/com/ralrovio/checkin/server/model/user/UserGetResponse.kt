/*
 * Serializable response body holding a single user, which may be null.
 */
package com.ralrovio.checkin.server.model.user

import com.adcentral.client.model.core.User
import kotlinx.serialization.Serializable

@Serializable
data class UserGetResponse(
    val user: User?,
)
