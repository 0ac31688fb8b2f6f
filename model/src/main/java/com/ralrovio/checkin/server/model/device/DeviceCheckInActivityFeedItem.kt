/*
 * Models the entries of a device check-in activity feed as a closed set of record types, and
 * converts them to and from JSON text through the companion object. Each subtype carries only the
 * fields for its kind of event. Serialization and deserialization share one default `Json`
 * instance, so text written by `serialize` is what `deserialize` expects.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
sealed class DeviceCheckInActivityFeedItem {
    @Serializable
    @SerialName("StatusLog")
    data class StatusLog(
        val previousStatusName: String,
        val previousStatusColor: Int,
        val newStatusName: String,
        val newStatusColor: Int,
    ) : DeviceCheckInActivityFeedItem()

    @Serializable
    @SerialName("Comment")
    data class Comment(
        val comment: String,
    ) : DeviceCheckInActivityFeedItem()

    @Serializable
    @SerialName("CheckInPhotos")
    data class CheckInPhotos(
        val comment: String,
        val photosComments: List<CheckInPhotoComment>,
        val photosUploaded: Int,
    ) : DeviceCheckInActivityFeedItem()

    @Serializable
    @SerialName("DeviceTest")
    data class DeviceTest(
        val deviceTestId: Int,
        val deviceTestNumber: String,
        val deviceTestDate: Instant,
    ) : DeviceCheckInActivityFeedItem()

    @Serializable
    @SerialName("DeviceManualTest")
    data class DeviceManualTest(
        val deviceTestId: Int,
        val deviceTestNumber: String,
        val deviceTestDate: Instant,
    ) : DeviceCheckInActivityFeedItem()

    @Serializable
    @SerialName("DeviceInitialForm")
    data class DeviceInitialForm(
        val deviceCheckInId: String,
        val deviceTestDate: Instant,
    ) : DeviceCheckInActivityFeedItem()

    @Serializable
    @SerialName("CustomerContact")
    data class CustomerContact(
        val contactName: String,
        val comment: String,
    ) : DeviceCheckInActivityFeedItem()

    @Serializable
    @SerialName("CustomerContactNumber")
    data class CustomerContactNumber(
        val oldPhoneNumber: String,
        val newPhoneNumber: String,
    ) : DeviceCheckInActivityFeedItem()

    @Serializable
    data class AssetLocation(
        val comment: String,
        val previousLocation: String,
        val newLocation: String,
    ) : DeviceCheckInActivityFeedItem()

    @Serializable
    data class Customer(
        val comment: String,
    ) : DeviceCheckInActivityFeedItem()

    @Serializable
    data class Notification(
        val comment: String,
        val isSuccess: Boolean,
    ) : DeviceCheckInActivityFeedItem()

    companion object {
        private val JSON = Json
        /**
         * The argument's static type is the sealed base, so the polymorphic serializer runs and
         * the `type` key is always written.
         */
        fun serialize(data: DeviceCheckInActivityFeedItem): String {
            return JSON.encodeToString(data)
        }

        /**
         * Default `Json` rejects unknown keys and unknown `type` values by throwing
         * `SerializationException`.
         */
        fun deserialize(json: String): DeviceCheckInActivityFeedItem {
            return JSON.decodeFromString(json)
        }
    }
}
