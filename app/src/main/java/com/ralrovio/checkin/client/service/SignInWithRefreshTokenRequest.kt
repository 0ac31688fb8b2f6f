/*
 * JSON request body for refresh-token sign-in, with SerialName mapping properties to snake_case
 * keys.
 */
package com.ralrovio.checkin.client.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SignInWithRefreshTokenRequest(
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("grant_type") val grantType: String = "refresh_token"
)
