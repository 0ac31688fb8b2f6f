/*
 * Serializable record of one check-in repair entry, with `created` written and read as an ISO-8601
 * string.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys: `quantity` becomes 1,
 * `inventoryItemId` null, and `created` the current time.
 */
@Serializable
data class CheckInRepair(
    val id: Int = 0,
    val checkInId: String = "",
    val description: String = "",
    val unitPrice: Double = 0.00,
    val unitPriceString: String = "",
    val quantity: Int = 1,
    val includeTax: Boolean = false,
    @Serializable(with = InstantIso8601Serializer::class)
    val created: Instant = Clock.System.now(),
    val onShelf: Int = 0,
    val inventoryItemId: Int? = null,
    val skus: List<String> = emptyList()
)
