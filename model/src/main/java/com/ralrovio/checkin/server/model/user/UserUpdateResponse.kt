/*
 * Serializable response body wrapping a single User record.
 */
package com.ralrovio.checkin.server.model.user

import com.adcentral.client.model.core.User
import kotlinx.serialization.Serializable

@Serializable
data class UserUpdateResponse (
    val user: User
)
