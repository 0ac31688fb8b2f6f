/*
 * Keeps a sign-in session in encrypted settings and publishes its state through a StateFlow. At
 * construction it reads the stored id token, its expiry in epoch milliseconds and the refresh
 * token to choose a starting state, and passes an unexpired token to setAuthToken. Each sign-in
 * call runs through wrapSignIn, which stores new tokens and an expiry on success and clears them
 * on error. signOut clears them too, and success, error and signOut each also pass the current
 * token or null to setAuthToken.
 */
package com.ralrovio.checkin.client.manager

import com.ralrovio.checkin.client.persist.nullableEncryptedString
import com.ralrovio.checkin.client.service.AuthService
import com.ralrovio.checkin.client.service.SignInResponse
import com.ralrovio.logger.Logger
import com.russhwolf.settings.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class AuthManager(
    private val authService: AuthService,
    settings: Settings,
    private val setAuthToken: (String?) -> Unit,
) {
    /**
     * The expiration is kept as a decimal string of epoch milliseconds, so a missing or
     * non-numeric value yields null from toLongOrNull and falls through to the refresh-token
     * check.
     */
    private var idToken by settings.nullableEncryptedString(KEY_ID_TOKEN)
    private var idTokenExpiration by settings.nullableEncryptedString(KEY_ID_TOKEN_EXPIRATION)
    private var refreshToken by settings.nullableEncryptedString(KEY_REFRESH_TOKEN)

    // Restores the stored session; an unexpired id token counts as authorized.
    private val _authStateFlow: MutableStateFlow<AuthState> = MutableStateFlow(
        idToken
            ?.let { idToken ->
                idTokenExpiration?.toLongOrNull()
                    ?.let(Instant::fromEpochMilliseconds)
                    ?.let { expiration ->
                        if (Clock.System.now() < expiration) {
                            AuthState.Authorized(
                                idToken = idToken,
                                expiration = expiration,
                            ).also { setAuthToken(idToken) }
                        } else {
                            // An expired id token still leaves the session recoverable when a
                            // refresh token is stored, which HasRefreshToken signals to observers.
                            if (refreshToken == null) {
                                AuthState.Unauthorized.NoRefreshToken
                            } else {
                                AuthState.Unauthorized.HasRefreshToken
                            }
                        }
                    }
            }
            ?: run {
                // Reached when there is no stored id token or its expiration is missing or
                // unparsable.
                if (refreshToken == null) {
                    AuthState.Unauthorized.NoRefreshToken
                } else {
                    AuthState.Unauthorized.HasRefreshToken
                }
            }
    )

    val authStateFlow: StateFlow<AuthState>
        get() = _authStateFlow

    suspend fun signIn(email: String, password: String): SignInResponse = wrapSignIn {
        authService.signIn(
            email,
            password,
        )
    }

    suspend fun signInWithCustomToken(token: String) = wrapSignIn {
        authService.signInWithCustomToken(token = token)
    }

    suspend fun verifyCustomToken(token: String) = wrapSignIn {
        authService.verifyCustomToken(token = token)
    }

    /**
     * With no stored refresh token this returns an Error without calling the service, and because
     * wrapSignIn is skipped, stored values and the flow stay unchanged.
     */
    suspend fun signInWithRefreshToken(): SignInResponse {
        val refreshToken = refreshToken
            ?: return SignInResponse.Error()

        return wrapSignIn {
            authService.signInWithRefreshToken(refreshToken)
        }
    }

    private inline fun wrapSignIn(block: () -> SignInResponse): SignInResponse {
        // The start time is taken before the request runs, so the expiry counts from when the call
        // began; a start of 1000 ms with expiresIn of one hour stores 3601000.
        val start = Clock.System.now()

        return block()
            .also { response ->
                val authState = when (response) {
                    is SignInResponse.Success -> {
                        refreshToken = response.refreshToken
                        idToken = response.idToken
                        val idTokenExpiration = start.plus(response.expiresIn)
                        this.idTokenExpiration = idTokenExpiration.toEpochMilliseconds().toString()

                        setAuthToken(response.idToken)

                        AuthState.Authorized(
                            idToken = response.idToken,
                            expiration = idTokenExpiration,
                        )
                    }

                    is SignInResponse.Error -> {
                        // Any error, including a failed refresh, wipes the whole session, so the
                        // state becomes NoRefreshToken rather than keeping a stale refresh token.
                        refreshToken = null
                        idToken = null
                        idTokenExpiration = null
                        setAuthToken(null)

                        AuthState.Unauthorized.NoRefreshToken
                    }
                }

                logger.d { "AuthState Updated - $authState" }
                this._authStateFlow.value = authState
            }
    }

    /**
     * Clears the same stored values as an error response but makes no service call; unlike
     * wrapSignIn it sets the flow before logging.
     */
    fun signOut() {
        refreshToken = null
        setAuthToken(null)
        idToken = null
        idTokenExpiration = null

        _authStateFlow.value = AuthState.Unauthorized.NoRefreshToken
        logger.d { "AuthState Updated - ${AuthState.Unauthorized.NoRefreshToken}" }
    }

    companion object {
        private val logger = Logger<AuthManager>()

        /**
         * Changing these keys orphans values already stored under the old ones, so existing
         * sessions would start as NoRefreshToken.
         */
        private const val KEY_ID_TOKEN = "it"
        private const val KEY_ID_TOKEN_EXPIRATION = "ite"
        private const val KEY_REFRESH_TOKEN = "rt"
    }
}
