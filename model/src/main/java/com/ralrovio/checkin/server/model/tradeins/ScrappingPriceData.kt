/*
 * Carries a brand, device model and storage option with working, not-working and optional cracked
 * prices as one serializable record.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.Serializable

/**
 * Only crackedPrice and deviceModelDb may be omitted when decoding; missing ones become null.
 */
@Serializable
data class ScrappingPriceData(
    val brand: String,
    val deviceModel: String,
    val workingPrice: Double,
    val notWorkingPrice: Double,
    val crackedPrice: Double? = null,
    val storage: String,
    val deviceModelDb: String? = null
)
