/*
 * Holds one device check-in record as a serializable data class whose fields all have defaults, so
 * any of them may be missing from input.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.iosdevicetester.InitialFormResponse
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Both timestamps default to Clock.System.now() at construction, so a decoded record missing
 * created or lastUpdate gets the decode time. Both are written as ISO-8601 strings. The nullable
 * Booleans default to null rather than false, so an absent answer stays distinct from "no".
 */
@Serializable
data class DeviceCheckIn(
    val id: String = "",
    val storeId: Int = 0,
    val customerId: Int = 0,
    val customerName: String = "",
    val deviceId: String = "",
    val deviceType: String = "",
    val deviceManufacturer: String = "",
    val deviceModel: String = "",
    @Serializable(with = InstantIso8601Serializer::class)
    val created: Instant = Clock.System.now(),
    val statusId: Int = 0,
    val location: String = "",
    val doesDevicePowerOn: String = "",
    val devicePassword: String = "",
    val issuesList: String = "",
    val wasDevicePreviouslyRepaired: Boolean? = null,
    val wasDeviceInContactWithLiquids: Boolean? = null,
    val canFactoryReset: Boolean? = null,
    val deviceAccessories: String = "",
    val backGlassCracked: String = "",
    val initialFormVersion: String? = null,
    val initialForm: InitialFormResponse? = null,
    val taxes: Double? = null,
    val customerContactId: Int? = null,
    val otherDeviceType: String? = null,
    @Serializable(with = InstantIso8601Serializer::class)
    val lastUpdate: Instant = Clock.System.now()
)
