/*
 * Models a customer record as a sealed class with exactly two data-class forms. Ticket adds a
 * ticketUuid and ManualEntry adds notes. Both share contact fields, separate email and SMS
 * statuses, and a creation Instant. Because the class is sealed, a when over it can cover both
 * forms exhaustively.
 */
package com.ralrovio.checkin.model.replycentral

import kotlinx.datetime.Instant

sealed class NotificationReview {
    abstract val id: Int
    abstract val customer: String
    abstract val customerEmail: String
    /**
     * The phone fields are nullable here, but both subclasses narrow them to non-null String. Only
     * code holding the base type must handle null.
     */
    abstract val customerPhoneCode: String?
    abstract val customerPhoneNumber: String?
    abstract val emailNotificationStatus: ReviewNotificationStatus
    abstract val smsNotificationStatus: ReviewNotificationStatus
    abstract val creationDate: Instant

    data class Ticket(
        override val id: Int,
        override val customer: String,
        override val customerEmail: String,
        override val customerPhoneCode: String,
        override val customerPhoneNumber: String,
        override val emailNotificationStatus: ReviewNotificationStatus,
        override val smsNotificationStatus: ReviewNotificationStatus,
        override val creationDate: Instant,
        val ticketUuid: String
    ) : NotificationReview()

    data class ManualEntry(
        override val id: Int,
        override val customer: String,
        override val customerEmail: String,
        override val customerPhoneCode: String,
        override val customerPhoneNumber: String,
        override val emailNotificationStatus: ReviewNotificationStatus,
        override val smsNotificationStatus: ReviewNotificationStatus,
        override val creationDate: Instant,
        val notes: String
    ) : NotificationReview()
}
