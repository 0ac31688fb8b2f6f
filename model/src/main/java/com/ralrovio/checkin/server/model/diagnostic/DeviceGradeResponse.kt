/*
 * Wraps one DeviceGrade, so its serialized form nests it under deviceGrade.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class DeviceGradeResponse(
    val deviceGrade: DeviceGrade
)
