/*
 * Immutable record pairing one grouping value with a count; data class equality compares both
 * fields.
 */
package com.ralrovio.checkin.model.diagnostic

data class DeviceGroupSummary(
    val groupValue: String,
    val amount: Int,
)
