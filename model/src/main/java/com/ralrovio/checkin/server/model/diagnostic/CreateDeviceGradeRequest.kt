package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

/**
 * Request body carrying a store id and a device grade.
 */
@Serializable
data class CreateDeviceGradeRequest(
    val storeId: Int,
    val grade: String
)
