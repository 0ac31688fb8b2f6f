/*
 * Carries batch update fields through kotlinx serialization; purchaseDate and arrivalDate are
 * nullable Instants, while every other field is required.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class BatchUpdateRequest(
    val batchId: String,
    val vendorId: Int,
    val poNumber: String,
    val trackingNumber: String,
    val purchasedNumber: Int,
    val purchaseDate: Instant?,
    val arrivalDate: Instant?,
)
