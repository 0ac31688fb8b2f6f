/*
 * Pairs a group value with an integer amount, without a serialization annotation.
 */
package com.ralrovio.checkin.server.model.tradeins

data class DeviceGroupSummary(
    val groupValue: String,
    val amount: Int
)
