/*
 * Holds the store, customer and device fields, the condition answers and a TestResponse result
 * together as one immutable, serializable value.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.iosdevicetester.TestResponse
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates this class's serializer at compile time, so TestResponse must
 * also be serializable; every property lacks a default, so each must appear when decoding.
 */
@Serializable
data class CreateDeviceCheckInRequest(
    val storeId: Int,
    val customerId: Int,
    val deviceId: String,
    val deviceType: String,
    val deviceManufacturer: String,
    val deviceModel: String,
    val statusId: Int,
    val location: String,
    val doesDevicePowerOn: String,
    val devicePassword: String,
    val issuesList: String,
    val wasDevicePreviouslyRepaired: Boolean,
    val wasDeviceInContactWithLiquids: Boolean,
    val canFactoryReset: Boolean,
    val deviceAccessories: String,
    val version: String,
    val results: TestResponse
)
