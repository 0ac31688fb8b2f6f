/*
 * Serializable response that carries one boolean result for invite verification.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class VerifyUserInviteResponse(
    val result: Boolean,
)
