package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.PaymentDetail
import com.adcentral.client.model.checkin.PaymentsSummary
import com.adcentral.client.model.checkin.SalesDetail
import com.adcentral.client.model.checkin.TaxSummary
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.ralrovio.checkin.repository.BaseRepository
import kotlinx.datetime.Instant

// Suspend calls that fetch payment, sales, tax and ticket data, update tickets
// and create ticket activity feeds, each run through withRepositoryContext.
internal class CheckInRepository(
    private val pgTicketClient: TicketClient
) : BaseRepository() {


    /**
     * Unlike the detail and tax calls, this takes no offset or first, so it is requested in one
     * call rather than page by page.
     */
    suspend fun getPaymentsSummary(storeId: Int, startDate: Instant, endDate: Instant): PaymentsSummary {
        return withRepositoryContext {
            pgTicketClient.getPaymentsSummary(storeId, startDate, endDate)
        }
    }

    /**
     * Arguments pass to the client unchanged and in the same order. offset and first are not
     * checked here, so any bounds on them come from the client.
     */
    suspend fun getSalesDetails(
        storeId: Int,
        startDate: Instant,
        endDate: Instant,
        offset: Int,
        first: Int,
        onlyDiscounts: Boolean
    ): List<SalesDetail> {
        return withRepositoryContext {
            pgTicketClient.getSalesDetails(
                storeId, startDate, endDate, offset, first, onlyDiscounts
            )
        }
    }

    suspend fun getTaxSummary(
        storeId: Int, startDate: Instant, endDate: Instant, offset: Int, first: Int
    ): List<TaxSummary> {
        return withRepositoryContext {
            pgTicketClient.getTaxSummary(storeId, startDate, endDate, offset, first)
        }
    }

    suspend fun getPaymentsDetail(
        storeId: Int, startDate: Instant, endDate: Instant, offset: Int, first: Int
    ): List<PaymentDetail> {
        return withRepositoryContext {
            pgTicketClient.getPaymentsDetail(storeId, startDate, endDate, offset, first)
        }
    }


    suspend fun getTicketByUuid(uuid: String): CheckInTicket {
        return  withRepositoryContext {
            pgTicketClient.getTicketByUuid(uuid)
        }
    }


    /**
     * The client's Int is returned as is. This class does not interpret it.
     */
    suspend fun updateCheckinTicket(checkInTicket: CheckInTicket): Int {
        return withRepositoryContext {
            pgTicketClient.updateCheckinTicket(checkInTicket)
        }
    }


    suspend fun createTicketActivityFeed(activityFeed: TicketActivityFeed): Int {
        return withRepositoryContext {
            pgTicketClient.createTicketActivityFeed(activityFeed)
        }
    }

    /**
     * The return type is non-null CheckInTicket, so a missing ticket cannot come back as null
     * here.
     */
    suspend fun getTicket(id: Int): CheckInTicket {
        return withRepositoryContext {
            pgTicketClient.getTicket(
                id = id
            )
        }
    }
}
