/*
 * Immutable record pairing a model and brand with a count; equality compares all three fields.
 */
package com.ralrovio.checkin.model.diagnostic

data class DeviceModelSummary(
    val model: String,
    val brand: String,
    val amount: Int,
)
