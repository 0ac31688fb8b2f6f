/*
 * Serializable request carrying a store id plus limit and offset values.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class DeviceGradesRequest(
    val storeId: Int,
    val limit: Int,
    val offset: Int
)
