/*
 * Serializable request carrying a single string id for a check-in lookup.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindCheckInRequest(
    val id: String,
)
