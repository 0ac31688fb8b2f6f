/*
 * Serializable record pairing a grade string with an id and storeId.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class DeviceGrade(
    val id: Int,
    val storeId: Int,
    val grade: String
)
