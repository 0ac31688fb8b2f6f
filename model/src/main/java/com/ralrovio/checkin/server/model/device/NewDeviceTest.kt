/*
 * Serializable record of one device test result with store and device details; the check-in id may
 * be null.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.iosdevicetester.TestResponse

import kotlinx.serialization.Serializable

@Serializable
data class NewDeviceTest(
    val checkInId: String?,
    val storeId: Int,
    val deviceId: String,
    val deviceType: String,
    val deviceManufacturer: String,
    val deviceModel: String,
    val version: String,
    val results: TestResponse,
)
