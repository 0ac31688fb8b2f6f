package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.FilterClient
import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.CheckinTableFilterTypes
import com.adcentral.client.model.checkin.CheckinTicketStatus
import com.adcentral.client.model.checkin.TableFilter
import com.adcentral.client.model.checkin.TableFilterItem
import com.adcentral.client.model.checkin.TicketsAnalytics
import com.adcentral.client.model.core.QueryResponse
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusResponse
import com.ralrovio.logger.Logger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.datetime.Instant

class CheckInRepository internal constructor(
    internal val apiClient: CheckInServiceClient,
    private val pgFilterClient: FilterClient,
    internal val pgTicketClient: TicketClient
) : BaseRepository() {

    companion object {
        /**
         * Shared by every instance and never set in this class, so it must be assigned before
         * updateCheckInStatus catches a ServiceException, or that catch throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var logger: Logger
    }

    // Starts the three activity loaders concurrently and hands back their pending results.
    suspend fun createTicketActivityFeed(
        userId: String,
        storeId: Int,
        ticketId: Int,
        ticketUuid: String
    ): List<Deferred<*>> = withRepositoryContext {
        // Callers get results by position: activity, notes, then history. The list holds
        // Deferred<*>, so results need a cast after await, and nothing is awaited here.
        listOf(
            async { loadTicketActivity(ticketUuid, storeId, ticketId, userId) },
            async { loadTicketNotes(ticketId, storeId) },
            async { loadTicketHistory(ticketId, storeId) }
        )
    }

    suspend fun createTableFilter(
        storeId: Int, type: CheckinTableFilterTypes, feature: CheckinFeatureTypes,
        data: TableFilterItem, archived: Boolean = false
    ): TableFilter = withRepositoryContext {
        // The filter is built with id 0; the caller gets back the filter returned by the client.
        val filter = TableFilter(0, storeId, type, feature, archived, data)
        pgFilterClient.createTableFilter(filter)
    }

    suspend fun updateTicketsStatus(ids: List<Int>, status: CheckinTicketStatus) {
        withRepositoryContext {
            pgTicketClient.updateTicketsStatus(ids, status)
        }
    }

    suspend fun getTicketsAnalytics(storeId: Int, since: Instant, until: Instant): TicketsAnalytics = withRepositoryContext {
        pgTicketClient.getTicketsAnalytics(storeId, since, until)
    }

    suspend fun updateCheckInStatus(status: CheckInStatus): CheckInStatusResponse? = withRepositoryContext {
        try {
            return@withRepositoryContext apiClient.getDevice().updateCheckInStatus(status)
        } catch (e: ServiceException) {
            logger.w(e, "Unexpected error message")
            return@withRepositoryContext null
        }
    }

    suspend fun getTicketsArchived(
        storeId: Int, search: String, statuses: List<CheckInStatus>,
        since: Instant, until: Instant, first: Int, offset: Int
    ): QueryResponse<CheckInTicket> = withRepositoryContext {
        // Statuses go to the client as ids only, in the same order; an empty list stays empty.
        pgTicketClient.getTicketsArchived(storeId, search, statuses.map { it.id }, since, until, first, offset)
    }
}
