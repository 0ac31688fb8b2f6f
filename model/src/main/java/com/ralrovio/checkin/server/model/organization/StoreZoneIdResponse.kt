/*
 * Serializable reply whose zoneId defaults to null, so a missing field still decodes.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class StoreZoneIdResponse(
    val zoneId: String? = null,
)
