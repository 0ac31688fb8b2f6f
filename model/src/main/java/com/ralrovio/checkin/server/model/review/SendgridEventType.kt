/*
 * Serializable enum that maps SendGrid event names to constants, each with a priority: processed
 * 1, delivered 2, open 3, click 4, bounce 6.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SendgridEventType(val priority: Int) {
    @SerialName("open")
    OPEN(3),
    @SerialName("click")
    CLICKED(4),
    @SerialName("processed")
    PROCESSED(1),
    @SerialName("bounce")
    BOUNCED(6),
    @SerialName("delivered")
    DELIVERED(2);
}
