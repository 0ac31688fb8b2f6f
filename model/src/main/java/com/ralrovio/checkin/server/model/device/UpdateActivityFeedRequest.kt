/*
 * Serializable sealed request model for updating an activity feed entry, encoded polymorphically
 * by kotlinx serialization.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class UpdateActivityFeedRequest {
    /**
     * The SerialName value is the polymorphic discriminator written on the wire, so renaming the
     * Kotlin class does not change the encoded form.
     */
    @Serializable
    @SerialName("CheckInPhotos")
    data class CheckInPhotos(
        val activityFeedId: Int,
        val deviceCheckInId: String,
        val comment: String,
        val photosComments: List<CheckInPhotoComment>,
        val photosUploaded: Int
    ) : UpdateActivityFeedRequest()
}
