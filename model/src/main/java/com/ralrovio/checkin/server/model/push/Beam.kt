/*
 * Models a push payload with optional interests and APNs and FCM sections, which can be serialized
 * or turned into a map for sending.
 */
package com.ralrovio.checkin.server.model.push

import kotlinx.serialization.Serializable

@Serializable
data class Beam(
    val interests: List<String>? = null,
    val apns: BeamApns? = null,
    val fcm: BeamFcm? = null
) {
    /**
     * Null entries are removed, so a Beam made by create has only apns and fcm keys, because
     * interests stays null.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "interests" to interests,
        "apns" to apns?.toMap(),
        "fcm" to fcm?.toMap()
    ).filterValues { it != null }

    companion object {
        /**
         * Copies the same title, body and data into both platform sections.
         */
        fun create(title: String, body: String, data: Map<String, String>) = Beam(
            apns = BeamApns(
                aps = BeamAps(
                    alert = BeamApsAlert(
                        title = title,
                        body = body
                    )
                ),
                data = data
            ),
            fcm = BeamFcm(
                notification = BeamFcmNotification(
                    title = title,
                    body = body
                ),
                data = data
            )
        )
    }
}
