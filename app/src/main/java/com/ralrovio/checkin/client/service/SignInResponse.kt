/*
 * Models the identity routes' JSON answers: a sealed result that is either a Success with tokens
 * and a lifetime, or an Error wrapping the server's error data. It also holds the password sign-in
 * body and the snake_case refresh answer. Success keeps the lifetime as the raw string and
 * converts it on each read.
 */
package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answer of the identity routes (`/v1/accounts:signInWithPassword`, `:signInWithCustomToken`, `/v1/token`).
 * A failure body is `{"error": {"code": …, "message": "EMAIL_NOT_FOUND", …}}`.
 */
@Serializable
sealed class SignInResponse {
    @Serializable
    data class Success(
        val idToken: String,
        val refreshToken: String,
        @SerialName("expiresIn") val expiresInSecondsString: String,
        val email: String? = null,
    ) : SignInResponse() {
        /**
         * Parsed again on every read; "3600" gives 3600 seconds, and a non-numeric string throws
         * NumberFormatException.
         */
        val expiresIn: Duration get() = expiresInSecondsString.toLong().seconds
    }

    /**
     * The null default lets a body without an "error" key still decode.
     */
    @Serializable
    data class Error(@SerialName("error") val data: ResponseErrorData? = null) : SignInResponse()
}

@Serializable
internal data class SignInRequest(
    val email: String,
    val password: String,
)

/** Answer of `/v1/token`, with snake_case keys. */
@Serializable
internal data class SignInRefreshResponse(
    @SerialName("id_token") val idToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("expires_in") val expiresInSecondsString: String,
)
