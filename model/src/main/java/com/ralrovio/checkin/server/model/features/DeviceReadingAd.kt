/*
 * Describes one ad as a serializable value: a display time, background, asset and hover-asset
 * names with URLs, a link, and seen and clicked counts.
 */
package com.ralrovio.checkin.server.model.features

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a field yields that default; only
 * time defaults to a nonzero value, 10.
 */
@Serializable
data class DeviceReadingAd(
    val id: Int = 0,
    val name: String = "",
    val time: Int = 10,
    val backgroundName: String = "",
    val backgroundUrl: String = "",
    val assetName: String = "",
    val assetUrl: String = "",
    val assetHoverName: String = "",
    val assetHoverUrl: String = "",
    val url: String = "",
    val timesSeen: Int = 0,
    val timesClicked: Int = 0
)
