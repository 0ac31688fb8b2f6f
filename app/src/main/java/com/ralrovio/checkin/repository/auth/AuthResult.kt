package com.ralrovio.checkin.repository.auth

/**
 * Sealed class for authentication results with success or specific error cases.
 */
sealed class AuthResult {
    /**
     * Authentication successful with tokens.
     */
    data class Success(
        val email: String,
        val refreshToken: String,
        val expiresIn: String,
        val idToken: String,
    ) : AuthResult()

    /**
     * Authentication error with specific cases.
     */
    sealed class Error : AuthResult() {
        /** Email already exists. */
        object EmailExists : Error()

        /** Invalid email or password. */
        object BadEmailOrPassword : Error()

        /** User has been disabled. */
        object UserDisabled : Error()

        /** Unknown error. */
        object Unknown : Error()
    }
}
