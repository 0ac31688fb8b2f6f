/*
 * Serializable request that carries only the integer id of the check-in status to delete.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeleteCheckInStatusRequest(
    val id: Int
)
