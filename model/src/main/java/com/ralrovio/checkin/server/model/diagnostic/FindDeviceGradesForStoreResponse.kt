/*
 * Serializable payload whose single field is a list of device grades.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceGradesForStoreResponse(
    val deviceGrades: List<DeviceGrade>
)
