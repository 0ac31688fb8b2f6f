package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.apiclient.core.StoreClient
import com.adcentral.apiclient.payment.PaymentClient
import com.adcentral.client.model.checkin.SalesSummary
import com.adcentral.client.model.core.StoreExpensesTypes
import com.adcentral.client.model.core.StoreTillCount
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.logger.Logger
import kotlinx.datetime.Instant

/**
 * The terminal-reader calls catch their exceptions, log them and return false or nothing. The
 * expense, till-count and sales-summary calls let exceptions reach the caller.
 */
class CheckInRepository(
    private val apiClient: CheckInServiceClient,
    private val pgPaymentClient: PaymentClient,
    private val storeClient: StoreClient,
    private val pgTicketClient: TicketClient
) : BaseRepository() {

    companion object {
        private val logger = Logger("CheckInRepository")
    }

    suspend fun updateTerminalReader(readerId: Int, name: String): Boolean =
        withRepositoryContext {
            // Any exception becomes false, so callers cannot tell a rejected update from a network
            // failure.
            try {
                apiClient.payments.updateTerminalReader(readerId, name)
                true
            } catch (ex: Exception) {
                logger.w(ex) { "Unexpected error message" }
                false
            }
        }

    suspend fun updateDefaultTerminalReader(
        readerId: Int,
        isDefault: Boolean,
        organizationId: Int,
        storeId: Int
    ): Unit = withRepositoryContext {
        // Failures are logged and otherwise ignored
        try {
            pgPaymentClient.updateDefaultReader(
                organizationId,
                storeId,
                readerId,
                isDefault
            )
        } catch (ex: Exception) {
            logger.w(ex) { "Unexpected error message" }
        }
    }

    suspend fun deleteTerminalReader(id: Int): Boolean =
        withRepositoryContext {
            try {
                val response = apiClient.payments.deleteTerminalReader(id)
                // A response without stripeData, or with no deleted flag, counts as not deleted,
                // just like a failed call.
                response.stripeData?.deleted ?: false
            } catch (ex: Exception) {
                logger.w(ex) { "Unexpected error message" }
                false
            }
        }

    suspend fun getStoreExpenses(
        storeId: Int,
        since: Instant, until: Instant,
        offset: Int, limit: Int
    ): List<StoreTillCount> = withRepositoryContext {
        // Unlike the reader calls, errors here are not caught.
        storeClient.getStoreExpenses(storeId, since, until, offset, limit)
    }

    suspend fun createTillCount(
        storeId: Int,
        cashDrawerId: Int,
        expectedInTill: Double,
        countedInTill: Double,
        discrepancy: Double,
        deposited: Double,
        remainingInTill: Double,
        tillOption: StoreExpensesTypes,
        moneyInOut: Double,
        notes: String?,
        userId: String?
    ): Boolean = withRepositoryContext {
        // moneyInOut goes ahead of tillOption here, so the argument order differs from this
        // method's own parameter order.
        pgTicketClient.createTillCount(
            storeId,
            cashDrawerId,
            expectedInTill,
            countedInTill,
            discrepancy,
            deposited,
            remainingInTill,
            moneyInOut,
            tillOption,
            notes,
            userId
        )
    }

    // Get sales summary
    suspend fun getSalesSummary(
        storeId: Int,
        startDate: Instant,
        endDate: Instant
    ): SalesSummary = withRepositoryContext {
        pgTicketClient.getSalesSummary(storeId, startDate, endDate)
    }
}
