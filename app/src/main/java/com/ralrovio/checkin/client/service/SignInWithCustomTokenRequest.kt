/*
 * JSON request body for custom-token sign-in, where returnSecureToken defaults to true.
 */
package com.ralrovio.checkin.client.service

import kotlinx.serialization.Serializable

@Serializable
internal data class SignInWithCustomTokenRequest(
    val token: String,
    val returnSecureToken: Boolean = true
)
