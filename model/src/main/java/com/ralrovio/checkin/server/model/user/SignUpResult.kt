/*
 * Sealed sign-up outcome: either a success carrying a custom token, or an error.
 */
package com.ralrovio.checkin.server.model.user

sealed class SignUpResult {
    data class Success(val customToken: String) : SignUpResult()

    /**
     * Nested sealed errors let a `when` cover EmailExists and Unknown without an else branch.
     */
    sealed class Error : SignUpResult() {
        object EmailExists : Error()
        object Unknown : Error()
    }
}
