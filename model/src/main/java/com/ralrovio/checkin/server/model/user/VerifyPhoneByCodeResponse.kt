/*
 * Serializable response carrying only a boolean success flag.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class VerifyPhoneByCodeResponse(
    val success: Boolean
)
