/*
 * Serializable request body carrying a single required check-in id.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceTestsRequest(
    val checkInId: String,
)
