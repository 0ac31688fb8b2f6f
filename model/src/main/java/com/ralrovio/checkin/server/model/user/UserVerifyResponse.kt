/*
 * Represents a user verification result as a serializable sealed hierarchy: Success holding the
 * User, or an Error that is either Unknown with a message or CodeNotFound.
 */
package com.ralrovio.checkin.server.model.user

import com.adcentral.client.model.core.User
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class UserVerifyResponse {

    @Serializable
    @SerialName("Success")
    data class Success(val user: User) : UserVerifyResponse()

    @Serializable
    @SerialName("Error")
    sealed class Error : UserVerifyResponse() {

        @Serializable
        @SerialName("Unknown")
        data class Unknown(val message: String) : Error()

        @Serializable
        @SerialName("CodeNotFound")
        object CodeNotFound: Error()
    }
}
