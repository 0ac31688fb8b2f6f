/*
 * Serializable data holding a person's name, email, phone number, user id and numeric store id.
 */
package com.ralrovio.checkin.server.model.replycentral

import kotlinx.serialization.Serializable

@Serializable
data class AccountConnectionRequest(
    val name: String,
    val email: String,
    val phoneNumber: String,
    val userId: String,
    val storeId: Int,
)
