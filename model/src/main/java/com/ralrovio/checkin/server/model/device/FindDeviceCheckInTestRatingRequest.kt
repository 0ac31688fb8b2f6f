/*
 * Serializable request that names one device test by its integer id.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceCheckInTestRatingRequest (
    val deviceTestId: Int,
)
