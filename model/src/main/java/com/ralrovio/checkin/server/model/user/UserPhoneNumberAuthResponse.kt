/*
 * Models a phone-number auth reply: success with the code's lifetime in milliseconds, or a phone
 * error.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class UserPhoneNumberAuthResponse {

    /**
     * Each SerialName is the type tag written out to pick the subclass when decoding.
     */
    @Serializable
    @SerialName("Success")
    data class Success(val codeExpiresInMillis:Long) : UserPhoneNumberAuthResponse()

    sealed class Error:UserPhoneNumberAuthResponse() {
        @Serializable @SerialName("PhoneNotFound") data object PhoneNotFound : Error()
        @Serializable @SerialName("PhoneNotVerified") data object PhoneNotVerified : Error()
    }

}
