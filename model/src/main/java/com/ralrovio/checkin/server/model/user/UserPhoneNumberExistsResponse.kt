/*
 * Serializable reply holding two flags: whether the phone number exists, and whether it belongs to
 * the same user.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserPhoneNumberExistsResponse(
    val exists: Boolean,
    val isSameUser: Boolean
)
