/*
 * Serializable request body carrying the model string used to look up a single device model.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceModelRequest(
    val model : String
)
