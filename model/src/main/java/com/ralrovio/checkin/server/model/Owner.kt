/*
 * Immutable owner contact record holding name, phone number and email as plain strings.
 */
package com.ralrovio.checkin.server.model

import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin builds this class's serializer from its four constructor
 * properties.
 */
@Serializable
data class Owner(
    val firstName: String,
    val lastName: String,
    val phoneNumber: String,
    val email: String
)
