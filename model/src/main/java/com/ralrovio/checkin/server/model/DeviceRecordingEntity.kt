/*
 * Serializable record of a version and data string; id may be omitted and then stays null.
 */
package com.ralrovio.checkin.server.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceRecordingEntity(
    val id: String? = null,
    val version: String,
    val data: String
)
