/*
 * Serializable store record made of five required strings; country stays a raw string.
 */
package com.ralrovio.checkin.server.model

import kotlinx.serialization.Serializable

@Serializable
data class CprStoreInfo(
    val name: String,
    val globalId: String,
    val email: String,
    val country: String,
    val phoneNumber: String,
)
