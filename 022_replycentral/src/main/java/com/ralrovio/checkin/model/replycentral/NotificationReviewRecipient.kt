package com.ralrovio.checkin.model.replycentral

import kotlinx.datetime.Instant

/**
 * Sealed, so a when over Ticket and ManualEntry is exhaustive without an else branch.
 */
sealed class NotificationReviewRecipient {
    abstract val id: String?
    abstract val storeId: Int
    abstract val customerFirstName: String
    abstract val customerLastName: String
    /**
     * Both subclasses narrow phone code and number to non-null String, so null handling is needed
     * only when reading them through this base type.
     */
    abstract val customerPhoneCode: String?
    abstract val customerPhoneNumber: String?
    abstract val customerEmail: String?
    abstract val reviewId: String?

    abstract val emailNotification: ReviewEmailNotification?
    abstract val smsNotification: ReviewSmsNotification?

    abstract val creationDate: Instant
    /**
     * Both subclasses default this to null when it is not passed.
     */
    abstract val updateDate: Instant?

    abstract val isCheckInOrigin: Boolean

    /**
     * Only Ticket carries ticketUuid and isCpr; ManualEntry carries notes instead.
     */
    data class Ticket(
        override val id: String?,
        override val storeId: Int,
        override val customerFirstName: String,
        override val customerLastName: String,
        override val customerEmail: String?,
        override val customerPhoneCode: String,
        override val customerPhoneNumber: String,
        override val emailNotification: ReviewEmailNotification?,
        override val smsNotification: ReviewSmsNotification?,
        override val creationDate: Instant,
        val ticketUuid: String,
        val isCpr: Boolean,
        override val reviewId: String?,
        override val updateDate: Instant? = null,
        override val isCheckInOrigin: Boolean
    ) : NotificationReviewRecipient()

    data class ManualEntry(
        override val id: String?,
        override val storeId: Int,
        override val customerFirstName: String,
        override val customerLastName: String,
        override val customerEmail: String?,
        override val customerPhoneCode: String,
        override val customerPhoneNumber: String,
        override val emailNotification: ReviewEmailNotification?,
        override val smsNotification: ReviewSmsNotification?,
        override val creationDate: Instant,
        override val reviewId: String?,
        override val updateDate: Instant? = null,
        override val isCheckInOrigin: Boolean,
        val notes: String,
    ) : NotificationReviewRecipient()
}
