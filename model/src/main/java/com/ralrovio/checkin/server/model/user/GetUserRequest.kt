/*
 * Serializable wrapper carrying a single user id as a string.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class GetUserRequest(val userId : String)
