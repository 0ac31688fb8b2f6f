/*
 * Serializable request that names the device grade to delete by its integer id.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class DeleteDeviceGradeRequest(
    val id: Int,
)
