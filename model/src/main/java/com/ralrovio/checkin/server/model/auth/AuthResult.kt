package com.ralrovio.checkin.server.model.auth

sealed class AuthResult {

    data class Success(
        val email: String,
        val refreshToken: String,
        val expiresIn: String,
    ) : AuthResult()

    /**
     * Private constructor allows no subclass outside; these objects extend Error.
     */
    abstract class Error private constructor() : AuthResult() {
        object EmailExists : Error()
        object Unknown : Error()
    }
}
