/*
 * Pairs a batch id with an IMEI; neither has a default, so decoding fails if either is missing.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class DeviceDuplicatedRequest(
    val batchId: String,
    val imei: String,
)
