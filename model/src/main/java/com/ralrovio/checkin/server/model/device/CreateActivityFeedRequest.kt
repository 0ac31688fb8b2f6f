/*
 * Defines the request bodies for creating activity feed entries on a device check-in, one subclass
 * per entry kind, each holding its check-in id.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because the class is sealed and serializable, a value typed as this base class is encoded with a
 * discriminator naming the subclass, and decoding picks the subclass from it.
 */
@Serializable
sealed class CreateActivityFeedRequest {

    /**
     * The discriminator value here is the short name Comment.
     */
    @Serializable
    @SerialName("Comment")
    data class Comment(
        val deviceCheckInId: String,
        val comment: String,
    ) : CreateActivityFeedRequest()

    /**
     * Without SerialName, this subclass is matched by its fully qualified class name, so renaming
     * or moving it changes the wire value.
     */
    @Serializable
    data class AssetLocation(
        val deviceCheckInId: String,
        val comment: String,
        val previousLocation: String,
        val newLocation: String,
    ) : CreateActivityFeedRequest()

    @Serializable
    data class CustomerContactNumber(
        val deviceCheckInId: String,
        val oldPhoneNumber: String,
        val newPhoneNumber: String,
    ) : CreateActivityFeedRequest()

    @Serializable
    data class CustomerContact(
        val deviceCheckInId: String,
        val contactName: String,
        val comment: String,
    ) : CreateActivityFeedRequest()

    @Serializable
    data class Customer(
        val deviceCheckInId: String,
        val comment: String,
    ) : CreateActivityFeedRequest()

    /**
     * Both statuses are carried so the entry records a transition, not just the current state.
     */
    @Serializable
    @SerialName("StatusLog")
    data class StatusLog(
        val deviceCheckInId: String,
        val previousCheckInStatus: CheckInStatus,
        val newCheckInStatus: CheckInStatus,
    ) : CreateActivityFeedRequest()

    @Serializable
    data class Notification(
        val deviceCheckInId: String,
        val comment: String,
        val isSuccess: Boolean
    ) : CreateActivityFeedRequest()

    /**
     * photosUploaded is set on its own and is not derived from photosComments here.
     */
    @Serializable
    @SerialName("CheckInPhotos")
    data class CheckInPhotos(
        val deviceCheckInId: String,
        val comment: String,
        val photosComments: List<CheckInPhotoComment>,
        val photosUploaded: Int
    ) : CreateActivityFeedRequest()
}
