/*
 * A kotlinx-serializable request carrying one required, non-null checkInId string as its only
 * field.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CountCheckInTestsRequest(
    val checkInId: String
)
