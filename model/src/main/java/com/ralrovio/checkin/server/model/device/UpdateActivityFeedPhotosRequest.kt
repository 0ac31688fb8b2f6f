/*
 * Serializable payload tying an activity feed entry to a device check-in, with a comment,
 * per-photo comments and an uploaded-photo count.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class UpdateActivityFeedPhotosRequest(
    val activityFeedId: Int,
    val deviceCheckInId: String,
    val comment: String,
    val photosComments: List<CheckInPhotoComment>,
    val photosUploaded: Int,
)
