/*
 * Serializable wrapper around a list of DeviceGrade values.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class DeviceGradesResponse(
    val deviceGrades: List<DeviceGrade>
)
