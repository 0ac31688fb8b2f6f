package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Represents a batch of devices received or purchased from a vendor.
 */
@Serializable
data class DeviceBatch(
    val id: String = "",
    val storeId: Int = 0,
    val vendorId: Int = 0,
    val vendorName: String = "",
    val poNumber: String = "",
    val trackingNumber: String = "",
    val testedNumber: Int = 0,
    val purchasedNumber: Int = 0,
    val created: Instant = Clock.System.now(),
    val purchaseDate: Instant? = null,
    val arrivalDate: Instant? = null,
    val statusId: Int = 0,
    val adCoinsUsed: Int = 0
)
