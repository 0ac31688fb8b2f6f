/*
 * Serializable request naming a store and the check-in ids to archive; status defaults to a fresh
 * CheckInStatus().
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class ArchiveCheckInsRequest(
    val storeId: Int,
    val ids: List<String>,
    val status: CheckInStatus = CheckInStatus()
)
