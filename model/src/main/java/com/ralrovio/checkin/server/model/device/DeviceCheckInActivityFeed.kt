/*
 * Serializable activity-feed entry that references a device check-in by string id and holds a
 * typed feed payload.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class DeviceCheckInActivityFeed(
    val id: Int,
    val deviceCheckInId: String,
    @Serializable(with = InstantIso8601Serializer::class)
    val creationDate: Instant,
    val feedData: DeviceCheckInActivityFeedItem,
)
