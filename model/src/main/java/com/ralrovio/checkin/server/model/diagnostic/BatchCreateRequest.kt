/*
 * Serializable request value bundling store, vendor and status ids with poNumber, trackingNumber
 * and purchasedNumber.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Only the two dates accept null, and no property has a default value.
 */
@Serializable
data class BatchCreateRequest(
    val storeId: Int,
    val vendorId: Int,
    val poNumber: String,
    val trackingNumber: String,
    val purchasedNumber: Int,
    val purchaseDate: Instant?,
    val arrivalDate: Instant?,
    val statusId: Int
)
