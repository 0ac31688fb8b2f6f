/*
 * Serializable request body carrying a store's city, country and zip code, all three required.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class StoreZoneIdRequest(
    val storeCity: String,
    val storeCountry: String,
    val storeZipCode: String,
)
