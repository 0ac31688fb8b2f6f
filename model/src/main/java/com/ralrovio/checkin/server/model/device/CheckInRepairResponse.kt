/*
 * Wraps a single CheckInRepair in a serializable object under the key repair.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInRepairResponse(
    val repair: CheckInRepair
)
