/*
 * Serializable request carrying an id and a location; both fields are required, having no
 * defaults.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceCheckInLocationRequest(
        val id: String,
        val location: String
)
