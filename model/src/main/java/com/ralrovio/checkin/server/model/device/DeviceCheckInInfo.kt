/*
 * Immutable serializable record of one device check-in: store contact, customer, device details,
 * status and test time.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires every key.
 */
@Serializable
data class DeviceCheckInInfo(
    val id: String,
    val storeName: String,
    val phoneNumber: String,
    val email: String,
    val address: String,
    val address2: String,
    val checkInStatus: String,
    val checkInTestDate: Instant,
    val customerName: String,
    val deviceModel: String,
    val deviceType: String,
    val color: Int,
)
