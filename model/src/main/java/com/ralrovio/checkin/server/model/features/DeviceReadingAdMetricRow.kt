/*
 * Serializable row pairing a user, email and store with ad seen and clicked counts; missing keys
 * decode to defaults.
 */
package com.ralrovio.checkin.server.model.features

import kotlinx.serialization.Serializable

@Serializable
data class DeviceReadingAdMetricRow(
    val userName: String = "",
    val email: String = "",
    val storeName: String = "",
    val timesSeen: Int = 0,
    val timesClicked: Int = 0
)
