/*
 * Serializable request that carries a phone number and the message text to send it.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserCustomSmsRequest(
    val phoneNumber: String,
    val message: String
)
