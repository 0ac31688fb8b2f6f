/*
 * Immutable entry pairing a ticket and customer with an Instant and notification status.
 */
package com.ralrovio.checkin.model.replycentral

import kotlinx.datetime.Instant

data class EmailQueueItem(
    val ticketId: String,
    val date: Instant,
    val customerName: String,
    val notificationStatus: NotificationStatus,
)
