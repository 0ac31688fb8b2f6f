/*
 * Serializable record pairing an asset and a store with counts of times seen and clicked.
 */
package com.ralrovio.checkin.server.model.features

import kotlinx.serialization.Serializable

@Serializable
data class DeviceReadingAdMetric(
    val id: Int,
    val assetId: Int,
    val storeId: Int,
    val timesSeen: Int,
    val timesClicked: Int
)
