/*
 * Represents the serializable outcome of a user invite as one of three sealed subclasses, each
 * holding a boolean result.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

/**
 * Being sealed, kotlinx.serialization encodes the chosen subclass alongside its field, so decoding
 * restores the variant.
 */
@Serializable
sealed class UserInviteResponse {
    abstract val result: Boolean

    @Serializable
    data class Accepted(override val result: Boolean) : UserInviteResponse()

    @Serializable
    data class Error(override val result: Boolean) : UserInviteResponse()

    @Serializable
    data class Linked(override val result: Boolean) : UserInviteResponse()
}
