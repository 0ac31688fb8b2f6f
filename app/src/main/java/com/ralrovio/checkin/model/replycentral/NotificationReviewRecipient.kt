/*
 * Models a person chosen to receive a review request as a closed set of two kinds, one tied to a
 * ticket and one with an info text. The base class fixes the shared store, contact, notification
 * and timestamp fields.
 */
package com.ralrovio.checkin.model.replycentral

import kotlinx.datetime.Instant

sealed class NotificationReviewRecipient {
    abstract val id: String?
    abstract val storeId: Int
    abstract val firstName: String
    abstract val lastName: String
    /**
     * Nullable here, yet both subclasses declare countryCode and phone as non-null, so a value
     * read after matching a subtype is never null.
     */
    abstract val countryCode: String?
    abstract val phone: String?
    abstract val email: String?
    abstract val reviewId: String?

    abstract val recipientEmail: ReviewEmailNotification?
    abstract val recipientSms: ReviewSmsNotification?

    abstract val createdAt: Instant
    /**
     * Both subclasses default this to null, so a record built without it has no update time.
     */
    abstract val updatedAt: Instant?

    abstract val isCheckInOrigin: Boolean

    /**
     * Adds a ticket string and a main flag to the shared fields.
     */
    data class Ticket(
        override val id: String?,
        override val storeId: Int,
        override val firstName: String,
        override val lastName: String,
        override val email: String?,
        override val countryCode: String,
        override val phone: String,
        override val recipientEmail: ReviewEmailNotification?,
        override val recipientSms: ReviewSmsNotification?,
        override val createdAt: Instant,
        val ticket: String,
        val main: Boolean,
        override val reviewId: String?,
        override val updatedAt: Instant? = null,
        override val isCheckInOrigin: Boolean
    ) : NotificationReviewRecipient()

    /**
     * Adds a free-text info field instead of the ticket data.
     */
    data class ManualEntry(
        override val id: String?,
        override val storeId: Int,
        override val firstName: String,
        override val lastName: String,
        override val email: String?,
        override val countryCode: String,
        override val phone: String,
        override val recipientEmail: ReviewEmailNotification?,
        override val recipientSms: ReviewSmsNotification?,
        override val createdAt: Instant,
        override val reviewId: String?,
        override val updatedAt: Instant? = null,
        override val isCheckInOrigin: Boolean,
        val info: String,
    ) : NotificationReviewRecipient()
}
