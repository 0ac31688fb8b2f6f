/*
 * Holds a user's name plus optional email, country and phone details, serializable with
 * kotlinx.serialization.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

/**
 * Only name is required when decoding; any other field left out becomes null.
 */
@Serializable
data class UserInfoFB(
    val email: String? = null,
    val name: String,
    val country: String? = null,
    val phoneCode: String? = null,
    val phoneNumber: String? = null,
)
