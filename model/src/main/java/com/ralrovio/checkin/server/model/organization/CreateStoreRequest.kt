/*
 * Payload describing a new store for the organization identified by organizationId.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any key is missing.
 */
@Serializable
data class CreateStoreRequest(
    val organizationId: Int,
    val name: String,
    val email: String,
    val country: String,
    val phoneNumber: String,
    val address: String,
    val address2: String,
    val postalCode: String,
    val city: String,
    val state: String,
    val language: String
)
