/*
 * Holds the store details sent to update a store, as one serializable value.
 */
package com.ralrovio.checkin.server.model.organization

import com.adcentral.client.model.core.Country
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs every key to be present.
 */
@Serializable
data class UpdateStoreRequest(
    val id: Int,
    val name: String,
    val email: String,
    val country: Country,
    val phoneNumber: String,
    val address: String,
    val address2: String,
    val postalCode: String,
    val city: String,
    val state: String,
    val language: String
)
