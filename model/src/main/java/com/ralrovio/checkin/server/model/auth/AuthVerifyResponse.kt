/*
 * Models the serializable outcome of verifying a code: success carrying a custom token, or an
 * error for a missing code, a missing user, or an unknown failure with a message.
 */
package com.ralrovio.checkin.server.model.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class AuthVerifyResponse {

    /**
     * The SerialName strings become the type discriminator in serialized output, so renaming them
     * changes the wire format.
     */
    @Serializable
    @SerialName("Success")
    data class Success(val customToken: String) : AuthVerifyResponse()

    @Serializable
    @SerialName("Error")
    sealed class Error : AuthVerifyResponse() {

        @Serializable
        @SerialName("CodeNotFound")
        object CodeNotFound : Error()

        @Serializable
        @SerialName("UserNotFound")
        object UserNotFound : Error()

        @Serializable
        @SerialName("Unknown")
        data class Unknown(val message: String) : Error()
    }
}
