/*
 * Serializable payload pairing a total row count with a list of device check-ins.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindCheckInsForStoreResponse(val totalRows: Int, val checkIns: List<DeviceCheckIn>)
