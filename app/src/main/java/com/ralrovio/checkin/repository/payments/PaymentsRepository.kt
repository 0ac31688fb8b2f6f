/*
 * Wraps the check-in service client's payment calls for a store, running each one through
 * withRepositoryContext from BaseRepository. Some methods let results and exceptions pass straight
 * through, while others catch failures and return null or an empty list, logging most of them.
 * getTerminalReaders enriches the reader list by fetching terminal data for each Stripe-type
 * reader.
 */
package com.ralrovio.checkin.repository.payments

import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.adcentral.client.model.payment.PaymentTerminalReaderOsTypes
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.logger.Logger

class PaymentsRepository(private val apiClient: CheckInServiceClient) : BaseRepository()  {

    companion object {
        private val logger = Logger(PaymentsRepository::class.simpleName!!)
    }

    /**
     * No catch here, so service failures propagate to the caller, as in the other unwrapped
     * methods.
     */
    suspend fun getStripeAccountStatus(storeId: Int, organizationId: Int) = withRepositoryContext {
            apiClient.payments.getStripeAccountStatus(storeId, organizationId)
    }

    suspend fun getStripeReader(storeId: Int): List<PaymentTerminalReaderDB>? {
        return withRepositoryContext {
            try {
                apiClient.payments.getReadersByStoreId(storeId)
            } catch (e: ServiceException) {
                null
            }
        }
    }

    suspend fun createStripeAccount(storeId: Int, organizationId: Int) = withRepositoryContext {
        apiClient.payments.createStripeAccount(storeId, organizationId)
    }

    suspend fun createStripeAccountLink(storeId: Int, organizationId: Int) = withRepositoryContext {
        apiClient.payments.createStripeAccountLink(storeId, organizationId)
    }

    /**
     * Makes one extra request per Stripe reader; for example, 3 readers of which 2 are Stripe cost
     * 3 calls in total.
     */
    suspend fun getTerminalReaders(storeId: Int): List<PaymentTerminalReaderDB> {
        return withRepositoryContext {
            try {
                val stripeReaders = apiClient.payments.getReadersByStoreId(storeId)

                // Stripe readers are replaced by their terminal data when available
                stripeReaders.map {
                    if (it.osType == PaymentTerminalReaderOsTypes.STRIPE) {
                        // If the terminal lookup returns null, the original reader is kept, so the
                        // result has one entry per reader.
                        apiClient.payments.getStripeTerminal(it.id) ?: it
                    } else {
                        it
                    }
            }
            } catch (e: Exception) {
                // Any failure, including a single terminal lookup, discards the whole list, so
                // callers cannot tell a failure from a store with no readers.
                logger.e { "getTerminalReaders " + (e.message ?: e.stackTraceToString()) }
                emptyList()
            }
        }
    }

    suspend fun createTerminalPayment(readerId: Int, storeId: Int, organizationId: Int, ticketId: Int, amount: Double): PaymentTerminalReaderDB? {
        return withRepositoryContext {
            try {
                apiClient.payments.createTerminalPayment(readerId, storeId, organizationId, ticketId, amount)
            } catch (e: Exception) {
                // Every failure is logged and returned as null, so null is the only failure signal
                // to callers.
                logger.e { "createTerminalPayment " + (e.message ?: e.stackTraceToString()) }
                null
            }
        }
    }

    suspend fun cancelReaderAction(readerId: Int, storeId: Int, organizationId: Int) = withRepositoryContext {
        apiClient.payments.cancelReaderAction(readerId, storeId, organizationId)
    }

    suspend fun getStripeTerminal(readerId: Int): PaymentTerminalReaderDB? {
        return withRepositoryContext {
            try {
                apiClient.payments.getStripeTerminal(readerId)
            } catch (e: Exception) {
                // Logged at warning level, unlike the error level used above.
                logger.w { "getStripeTerminal " + (e.message ?: e.stackTraceToString()) }
                null
            }
        }
    }

}
