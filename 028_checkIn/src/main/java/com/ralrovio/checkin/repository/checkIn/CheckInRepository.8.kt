package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInCreation
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.device.DeviceTest
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckInRepository : BaseRepository() {

    companion object {
        private val logger = Logger.get()
    }

    private val apiClient: CheckInServiceClient = ClientBuilder.checkin

    private val pgTicketClient: TicketClient = ClientBuilder.pgTicket

    private val pgDeviceClient: DeviceClient = ClientBuilder.pgDevice

    suspend fun createCheckInTest(userId: String, checkIn: CheckIn, deviceTest: DeviceTest): CheckInCreation =
        withRepositoryContext {
            pgTicketClient.createOrUpdateCheckInTest(userId, checkIn, deviceTest)
        }

    // Returns false when any step fails; the failure is logged as a warning.
    suspend fun triggerCheckinNotifications(checkinId: Int, statusId: Int): Boolean = withRepositoryContext {
        // Steps run in this order, and the first failure skips the rest; steps already done are
        // not undone.
        try {
            pgTicketClient.createCheckinNotificationDate(checkinId)
            apiClient.device.immediateStatusNotification(checkinId)
            // The update runs once per notification returned, with the same arguments each time,
            // and never when the list is empty.
            apiClient.device.getCheckinStatusNotifications(statusId).notifications.forEach {
                apiClient.device.updateCheckInNotificationDate(
                    checkInId = checkinId,
                    sendNotification = true
                )
            }
            true
        } catch (e: Exception) {
            logger.w(e, "Unexpected error message")
            false
        }
    }

    suspend fun findLastTestIdByCheckInId(checkInId: Int): Int? = withRepositoryContext {
        pgDeviceClient.getLastDeviceTestId(checkInId)
    }

    suspend fun getTicketStatusUrl(ticketUuid: String): String = withRepositoryContext {
        apiClient.device.getTicketStatusUrl(ticketUuid)
    }

    suspend fun getCheckinRepairs(checkinId: Int, offset: Int, limit: Int): List<TicketInventoryItem> =
        withRepositoryContext {
            pgTicketClient.getCheckinRepairs(checkinId, offset, limit)
        }

    suspend fun getCheckInsByTicketId(ticketId: Int): List<CheckIn> = withRepositoryContext {
        // The highest id comes first, e.g. ids 3, 7, 5 are returned as 7, 5, 3.
        pgTicketClient
            .getCheckInsByTicketId(ticketId)
            .sortedByDescending { it.id }
    }

    /**
     * This runs on Dispatchers.IO directly, not through withRepositoryContext, so it does not
     * share the client calls' context.
     */
    suspend fun removeLocalTicketFiles(resourcesPath: String) = withContext(Dispatchers.IO) {
        deleteLocalTicketFiles(resourcesPath)
    }

}
