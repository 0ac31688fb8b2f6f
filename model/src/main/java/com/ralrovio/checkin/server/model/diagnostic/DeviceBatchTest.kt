/*
 * Holds the record of one device tested in a batch at a store: device details, grading, carrier
 * lock and IMEI status with history, the test results and whether upload completed.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.iosdevicetester.TestResponse
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization accepts input missing any key; a missing
 * created takes the decoding time.
 */
@Serializable
data class DeviceBatchTest(
    val id: Int = 0,
    val batchId: String = "",
    val storeId: Int = 0,
    val deviceId: String = "",
    val deviceType: String = "",
    val deviceManufacturer: String = "",
    val deviceModel: String = "",
    val deviceHasIssues: Boolean? = null,
    val deviceGrading: String = "",
    val deviceCarrierLockStatus: String = "",
    val comments: String = "",
    val imeiStatus: String = "",
    val imeiHistory: List<ImeiHistory> = listOf(),
    val version: String = "",
    val results: TestResponse? = null,
    val created: Instant = Clock.System.now(),
    val uploadCompleted: Boolean = false,
)
