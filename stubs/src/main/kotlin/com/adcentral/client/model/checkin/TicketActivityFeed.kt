// Stand-in for the outside library package com.adcentral.client.model.checkin (a ticket's activity feed).
package com.adcentral.client.model.checkin

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/** One entry of a ticket's activity feed. */
@Serializable
sealed class TicketActivityFeed {
    abstract val id: Int
    abstract val storeId: Int
    abstract val ticketId: Int
    abstract val createdOn: Instant

    /** A note written by [userId], optionally linked to one of the ticket's check-ins. */
    @Serializable
    data class Comment(
        override val id: Int = 0,
        override val storeId: Int = 0,
        override val ticketId: Int = 0,
        override val createdOn: Instant = Clock.System.now(),
        val userId: String = "",
        val message: String = "",
        val checkIn: CheckIn? = null,
    ) : TicketActivityFeed() {
        // The same comment under the other argument names callers use (orders differ only to keep JVM signatures apart).
        constructor(id: Int = 0, storeId: Int = 0, ticketId: Int = 0, createdAt: Instant, createdBy: String, message: String) :
            this(id, storeId, ticketId, createdAt, createdBy, message, null)
        constructor(id: Int = 0, storeId: Int = 0, ticketId: Int = 0, userId: String, createdTimestamp: Instant, message: String) :
            this(id, storeId, ticketId, createdTimestamp, userId, message, null)
        constructor(id: Int = 0, storeId: Int = 0, ticketId: Int = 0, objects: CheckIn?, created: Instant, userId: String, comment: String) :
            this(id, storeId, ticketId, created, userId, comment, objects)
        constructor(id: Int = 0, storeId: Int = 0, ticketId: Int = 0, checkin: CheckIn?, message: String, date: Instant, employeeId: String) :
            this(id, storeId, ticketId, date, employeeId, message, checkin)
    }

    /** Photos posted by [createdBy], with a [message]. */
    @Serializable
    data class Photo(
        override val id: Int = 0,
        override val storeId: Int = 0,
        override val ticketId: Int = 0,
        val createdAt: Instant = Clock.System.now(),
        val createdBy: String = "",
        val message: String = "",
        val photoQty: Int = 0,
        val photos: List<CheckInFile> = emptyList(),
        val checkIn: CheckIn? = null,
    ) : TicketActivityFeed() {
        override val createdOn: Instant get() = createdAt
    }

    /** A check-in's status changed; colours and names of the old and the new status. */
    @Serializable
    data class Status(
        override val id: Int = 0,
        override val storeId: Int = 0,
        override val ticketId: Int = 0,
        val date: Instant = Clock.System.now(),
        val user: String = "",
        val message: String? = null,
        val previous: Int? = null,
        val previousText: String = "",
        val new: Int = 0,
        val newText: String = "",
        val checkIn: CheckIn? = null,
    ) : TicketActivityFeed() {
        override val createdOn: Instant get() = date
    }

    /** The ticket's customer was set or swapped. */
    @Serializable
    data class Customer(
        override val id: Int = 0,
        val userId: String = "",
        override val storeId: Int = 0,
        override val ticketId: Int = 0,
        val date: Instant = Clock.System.now(),
        val swappedCustomerName: String = "",
        val currentCustomerPhoneCode: String? = null,
        val currentCustomerPhoneNumber: String? = null,
        val currentCustomerEmail: String? = null,
        val customerPhoneCode: String? = null,
        val customerPhoneNumber: String? = null,
        val customerEmail: String? = null,
        val isCustomerSwapped: Boolean = false,
    ) : TicketActivityFeed() {
        /** The customer [name] was assigned to ticket [checkinTicketId] by [updatedBy]. */
        constructor(
            id: Int = 0, storeId: Int = 0, checkinTicketId: Int, assignedAt: Instant = Clock.System.now(), updatedBy: String = "",
            name: String = "", mobileCode: String? = null, mobileNumber: String? = null, email: String? = null, deleted: Boolean = false,
        ) : this(id, updatedBy, storeId, checkinTicketId, assignedAt, name, null, null, null, mobileCode, mobileNumber, email, deleted)

        override val createdOn: Instant get() = date
    }

    /** The ticket's contact was set, changed or cleared ([isReset]). */
    @Serializable
    data class Contact(
        override val id: Int = 0,
        val userId: String = "",
        override val storeId: Int = 0,
        override val ticketId: Int = 0,
        val date: Instant = Clock.System.now(),
        val contactName: String = "",
        val currentContactPhoneCode: String? = null,
        val currentContactPhoneNumber: String? = null,
        val contactPhoneCode: String? = null,
        val contactPhoneNumber: String? = null,
        val isReset: Boolean = false,
    ) : TicketActivityFeed() {
        override val createdOn: Instant get() = date
    }

    /** The digital ticket link was sent to [email] or a phone. */
    @Serializable
    data class LinkShared(
        override val id: Int = 0,
        override val storeId: Int = 0,
        val sellerUserId: String = "",
        val checkInTicketId: Int = 0,
        val createdAt: Instant = Clock.System.now(),
        val email: String? = null,
        val phoneNumber: String? = null,
        val phoneCode: String? = null,
    ) : TicketActivityFeed() {
        override val ticketId: Int get() = checkInTicketId
        override val createdOn: Instant get() = createdAt
    }

    /** A card payment of [payment] failed, leaving [balance] due. */
    @Serializable
    data class PaymentFailed(
        override val id: Int = 0,
        val store: Int = 0,
        val ticket: Int = 0,
        val timestamp: Instant = Clock.System.now(),
        val user: String = "",
        val payment: Double = 0.0,
        val paymentIntentId: String = "",
        val balance: Double = 0.0,
    ) : TicketActivityFeed() {
        override val storeId: Int get() = store
        override val ticketId: Int get() = ticket
        override val createdOn: Instant get() = timestamp
    }

    /** A check-in's IMEI or serial number was changed. */
    @Serializable
    data class SerialNumber(
        override val id: Int = 0,
        override val storeId: Int = 0,
        override val ticketId: Int = 0,
        val date: Instant = Clock.System.now(),
        val userId: String = "",
        val checkin: CheckIn? = null,
        val isDeviceSerialNumber: Boolean = false,
        val deviceImeiNumberOld: String? = null,
        val deviceImeiNumberEnd: String = "",
    ) : TicketActivityFeed() {
        override val createdOn: Instant get() = date
    }
}
