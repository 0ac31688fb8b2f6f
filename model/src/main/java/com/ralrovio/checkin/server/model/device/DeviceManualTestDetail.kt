/*
 * Holds one manual test record for a device at a store check-in, pairing device details with a
 * TestResponse, its creation time and an upload flag.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.iosdevicetester.TestResponse
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Every field has a default, so it can be built with no arguments; created takes the current time
 * at each construction, and results defaults to a ManualTestResponse of empty strings.
 */
data class DeviceManualTestDetail constructor(
    val id : Int = 0,
    val checkInId: String = "",
    val storeId: Int = 0,
    val deviceId: String = "",
    val deviceType: String = "",
    val deviceManufacturer: String = "",
    val deviceModel: String = "",
    val version: String = "",
    val results : TestResponse = TestResponse.ManualTestResponse("", "", "", "", "", "", "", "", "", "", "", "", "", "", ""),
    val created: Instant = Clock.System.now(),
    val uploadCompleted: Boolean = false,
)
