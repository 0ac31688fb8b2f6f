/*
 * A sealed set of notification states where only Opened carries a value, its Instant. Every other
 * state is a singleton data object.
 */
package com.ralrovio.checkin.model.replycentral

import kotlinx.datetime.Instant

sealed class NotificationStatus {
    data object Sent : NotificationStatus()
    data object Delivered : NotificationStatus()
    data class Opened(val date: Instant) : NotificationStatus()
    data object Clicked : NotificationStatus()
    data object Bounced : NotificationStatus()
    data object Processed : NotificationStatus()
}
