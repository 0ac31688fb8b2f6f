/*
 * Models a sign-up reply as a sealed serializable type: Success holds an auth token, Error
 * subtypes signal failures, and each subtype is tagged by its SerialName.
 */
package com.ralrovio.checkin.server.model.user

import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class UserSignUpResponse {

    @Serializable
    @SerialName("Success")
    data class Success(
        val authToken: String,
    ) : UserSignUpResponse()

    @Serializable
    sealed class Error : UserSignUpResponse() {

        /**
         * Serialized under the key error; the private setter means only code inside Error can
         * assign it.
         */
        @SerialName("error")
        var data: ResponseErrorData? = null
            private set

        @Serializable
        @SerialName("EmailExists")
        data object EmailExists: Error()

        @Serializable
        @SerialName("Unknown")
        data object Unknown: Error()
    }
}
