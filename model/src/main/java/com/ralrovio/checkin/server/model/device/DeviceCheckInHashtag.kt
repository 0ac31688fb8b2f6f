/*
 * Serializable record linking one hashtag to a device check-in, with its creation instant.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class DeviceCheckInHashtag(
    val id: Int,
    val deviceCheckInId: String,
    val hashtag: String,
    val creationDate: Instant,
)
