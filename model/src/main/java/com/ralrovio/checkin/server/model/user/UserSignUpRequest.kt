/*
 * A serializable sign-up record: email, password and names, with created false unless given.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserSignUpRequest(
    val email: String,
    val password: String,
    val firstName: String,
    val lastName: String,
    val created: Boolean = false,
)
