/*
 * Serializable location with a required country and coordinates, plus nullable place and image
 * fields that default to null.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class LocationFB(
    val country: String,
    val lat: Double,
    val long: Double,
    val placeId: String? = null,
    val imageHorizontal: String? = null,
    val imageVertical: String? = null,
)
