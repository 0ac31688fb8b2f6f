/*
 * Describes a device check-in as one serializable body: store, customer and device identity,
 * status, location, required test results with their version, and optional initial-form results,
 * contact, lead and other-device-type fields.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.iosdevicetester.InitialFormResponse
import com.ralrovio.iosdevicetester.TestResponse
import kotlinx.serialization.Serializable

/**
 * The five nullable fields default to null, so input that leaves them out still decodes; every
 * other field has no default and must be present or decoding fails.
 */
@Serializable
data class CreateDeviceCheckInV2Request(
    val storeId: Int,
    val verifiedId: Int,
    val customerId: Int,
    val deviceId: String,
    val deviceType: String,
    val deviceManufacturer: String,
    val deviceModel: String,
    val statusId: Int,
    val location: String,
    val testVersion: String,
    val testResults: TestResponse,
    val initialFormVersion: String? = null,
    val initialFormResults: InitialFormResponse? = null,
    val customerContactId: Int? = null,
    val otherDeviceType: String? = null,
    val leadId: Int? = null,
)
