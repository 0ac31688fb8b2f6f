package com.ralrovio.checkin.server.model.device

import com.ralrovio.iosdevicetester.TestResponse
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Holds one stored device test with its results; kotlinx.serialization needs TestResponse and
 * Instant to have serializers, and only checkInId may be null.
 */
@Serializable
data class DeviceTest(
    val id: Int,
    val checkInId: String?,
    val storeId: Int,
    val deviceId: String,
    val deviceType: String,
    val deviceManufacturer: String,
    val deviceModel: String,
    val version: String,
    val results: TestResponse,
    val created: Instant,
    val uploadCompleted: Boolean,
    val logCount: Int,
)
