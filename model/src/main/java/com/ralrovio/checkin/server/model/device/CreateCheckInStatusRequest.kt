/*
 * Serializable request body for creating a check-in status for a store.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

/**
 * When readOnly or mode is missing from the input, decoding uses false and
 * DeviceStatusMode.DEFAULT.
 */
@Serializable
data class CreateCheckInStatusRequest(
    val storeId: Int,
    val name: String,
    val color: Int,
    val readOnly: Boolean = false,
    val mode: DeviceStatusMode = DeviceStatusMode.DEFAULT
)
