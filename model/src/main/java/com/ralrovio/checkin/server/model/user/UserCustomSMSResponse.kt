/*
 * Serializable response that carries only a success flag, encoded by kotlinx.serialization.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserCustomSMSResponse(
    val success: Boolean
)
