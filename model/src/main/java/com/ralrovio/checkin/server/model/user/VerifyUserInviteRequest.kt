/*
 * Serializable request pairing an email string with an integer store id.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class VerifyUserInviteRequest(
    val email: String,
    val storeId: Int
)
