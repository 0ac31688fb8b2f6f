/*
 * Serializable body holding one required customToken string; decoding fails if it is absent.
 */
package com.ralrovio.checkin.client.service

import kotlinx.serialization.Serializable

@Serializable
data class CreateTokenResponse(
    val customToken: String,
)
