package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.FilterClient
import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.checkin.TableFilter
import com.adcentral.client.model.core.QueryResponse
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusesResult
import com.ralrovio.logger.Logger
import kotlinx.datetime.Instant

/**
 * Every public call runs its client request inside withRepositoryContext, so callers never reach
 * the three clients directly.
 */
class CheckInRepository(
    private val pgFilterClient: FilterClient,
    private val pgTicketClient: TicketClient,
    private val pgDeviceClient: DeviceClient
) : BaseRepository() {

    companion object {
        private val logger = Logger("CheckInRepository")
    }

    suspend fun createOrUpdateDeviceTestRating(
        testId: Int,
        storeId: Int,
        isGood: Boolean,
        comments: String
    ): Unit = withRepositoryContext {
        // The parameter names differ from the client's: `testId` becomes `deviceTestId` and
        // `comments` becomes `comment`.
        pgTicketClient.createOrUpdateDeviceTestRating(
            deviceTestId = testId,
            storeId = storeId,
            isGood = isGood,
            comment = comments
        )
    }

    suspend fun getDeviceModelByModelNumber(modelNumber: String) = withRepositoryContext {
        pgDeviceClient.getDeviceModelByModelNumber(modelNumber)
    }

    suspend fun getDeviceModelsByBrandAndType(brandId: Int, type: DeviceTypes): List<DeviceModel> =
        withRepositoryContext {
            pgDeviceClient.getDeviceModelsByBrandAndType(brandId, type)
        }

    /**
     * Get the CheckInStatuses of a store
     *
     * @param storeId the store ID
     * @param filterArchived whether archived statuses are filtered out
     */
    suspend fun getCheckInStatuses(
        storeId: Int,
        filterArchived: Boolean = true
    ): CheckInStatusesResult = withRepositoryContext(
        getCheckInStatusesBlock(this, storeId, filterArchived)
    )

    /**
     * A null `taxes` is forwarded as is.
     */
    suspend fun createTicket(storeId: Int, taxes: Double?) = withRepositoryContext {
        pgTicketClient.createTicket(storeId, taxes)
    }

    suspend fun findTableFilterByFeature(
        storeId: Int,
        feature: CheckinFeatureTypes,
        archived: Boolean = false
    ): List<TableFilter> = withRepositoryContext {
        pgFilterClient.getCheckinTableFiltersByFeature(storeId, feature, archived)
    }

    @Suppress("LongMethod")
    suspend fun getTicketsDashboard(
        storeId: Int,
        search: String,
        statuses: List<CheckInStatus>,
        paymentStatuses: List<CheckinPaymentStatus>,
        since: Instant,
        until: Instant,
        first: Int,
        offset: Int,
    ): QueryResponse<CheckInTicket> = withRepositoryContext {
        try {
            // Statuses are sent by id and payment statuses by enum name; `first` and `offset` pass
            // through unchanged as the page size and start.
            pgTicketClient.getTicketsDashboard(
                storeId = storeId,
                searchQuery = search,
                statuses = statuses.map { it.id },
                paymentStatuses = paymentStatuses.map { it.name },
                first = first,
                offset = offset,
                since = since,
                until = until
            )
        } catch (e: AdCentralClientException) {
            // A client failure is only logged and answered with an empty page whose total is 0, so
            // callers cannot tell it apart from a search with no matches. Any other exception type
            // still propagates.
            logger.w(e) { "Unexpected error message" }
            QueryResponse(emptyList(), 0)
        }
    }
}
