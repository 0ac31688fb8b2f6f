package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.logger.Logger
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

class CheckInRepository : BaseRepository() {
    internal lateinit var apiClient: CheckInServiceClient
    internal lateinit var pgTicketClient: TicketClient

    companion object {
        private lateinit var logger: Logger
    }

    suspend fun updateCheckInLocation(userId: String, checkInId: Int, location: String): CheckInForm? =
        withRepositoryContext {
            pgTicketClient.updateCheckinLocation(
                userId,
                checkInId,
                location
            )
        }

    /**
     * Unlike its neighbours, this call is not wrapped in withRepositoryContext, so it runs in the
     * caller's context.
     */
    suspend fun updateCheckinTag(
        userId: String,
        storeId: Int,
        checkIn: CheckIn,
        oldTag: String,
        newTag: String
    ): Int =
        pgTicketClient.updateCheckinTag(
            userId,
            storeId,
            checkIn,
            oldTag,
            newTag
        )

    suspend fun updateCheckinStatus(userId: String, storeId: Int, checkin: CheckIn, statusId: Int): Boolean =
        withRepositoryContext {
            // Updates the status, records it in the activity feed and notifies the device service.
            try {
                val storeStatuses = apiClient.device.findCheckInStatusesForStore(storeId)

                // indexOfFirst gives -1 when the status is not in this store's list, and
                // getOrNull(-1) then yields null, so an unknown status skips the feed entry below.
                val oldStatusIndex = storeStatuses.indexOfFirst { it.id == checkin.status }
                val newStatusIndex = storeStatuses.indexOfFirst { it.id == statusId }

                // The status is changed before the feed entry and notifications. If a later step
                // throws, this method returns false even though the new status is already stored.
                pgTicketClient.updateCheckinStatus(checkin.id, statusId)

                val oldStatus = storeStatuses.getOrNull(oldStatusIndex)
                val newStatus = storeStatuses.getOrNull(newStatusIndex)

                // A feed entry needs both statuses' name and color, so it is written only when the
                // old and new IDs both belong to this store.
                if (oldStatus != null
                    && newStatus != null
                ) {
                    val checkinStatusFeed = TicketActivityFeed.Status(
                        0,
                        checkin.storeId,
                        checkin.ticketId,
                        Clock.System.now(),
                        userId,
                        null,
                        oldStatus.color,
                        oldStatus.name,
                        newStatus.color,
                        newStatus.name,
                        checkin
                    )

                    pgTicketClient.createTicketActivityFeed(checkinStatusFeed)
                }

                // Both device calls run only after the status update succeeded, whether or not a
                // feed entry was written.
                apiClient.device.immediateStatusNotification(checkin.id)
                apiClient.device.updateCheckInNotificationDate(checkin.id, true)

                launch {
                    notifyCheckinStatusChanged(checkin)
                }
                true
            } catch (exception: Exception) {
                logger.w(exception) { "Unexpected error message" }
                false
            }
        }

    suspend fun convertTicketOrderToInvoice(storeId: Int, ticketId: Int): Boolean = withRepositoryContext {
        pgTicketClient.convertTicketOrderToInvoice(
            storeId,
            ticketId
        )
    }

    suspend fun convertTicketInvoiceToOrder(ticketId: Int): Boolean = withRepositoryContext {
        pgTicketClient.convertTicketInvoiceToOrder(
            ticketId
        )
    }

    suspend fun cancelTicketInvoice(ticketId: Int): Boolean = withRepositoryContext {
        pgTicketClient.cancelTicketInvoice(
            ticketId
        )
    }

}
