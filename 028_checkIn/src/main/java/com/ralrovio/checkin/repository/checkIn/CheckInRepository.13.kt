package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicketHashtag
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.isSuccess
import io.ktor.util.cio.writeChannel
import io.ktor.utils.io.copyTo
import java.io.File

/**
 * Ticket reads go through pgTicketClient and payments through apiClient.payments, and every call
 * runs inside withRepositoryContext.
 */
class CheckInRepository(
    val apiClient: CheckInServiceClient,
    val pgTicketClient: TicketClient,
) : BaseRepository() {

    // Ticket detail data
    suspend fun getTicketRepairs(ticketId: Int, offset: Int, limit: Int): List<TicketInventoryItem> =
        withRepositoryContext { pgTicketClient.getTicketRepairs(ticketId, offset, limit) }

    suspend fun getTicketCheckins(ticketId: Int, offset: Int, limit: Int): List<CheckIn> =
        withRepositoryContext { pgTicketClient.getTicketCheckins(ticketId, offset, limit) }

    suspend fun getTicketHashtags(ticketId: Int, offset: Int, limit: Int): List<CheckInTicketHashtag> =
        withRepositoryContext { pgTicketClient.getTicketHashtags(ticketId, offset, limit) }

    suspend fun getTotalHashtags(ticketId: Int): Int =
        withRepositoryContext { pgTicketClient.getTotalHashtags(ticketId) }

    suspend fun downloadTicketPhoto(url: String, resourcesPath: String, fileName: String): String =
        withRepositoryContext {
            // Only fileName inside resourcesPath identifies a cached photo, and url is never
            // compared, so a different url with an existing fileName returns the old file without
            // downloading.
            val file = File(resourcesPath, fileName)
            // Reuse a photo that was already downloaded
            if (file.exists()) {
                return@withRepositoryContext file.absolutePath
            }
            val response = httpClient.get(url)
            if (response.status.isSuccess()) {
                // The response body is copied as a channel straight into the file, and the path is
                // returned once the copy finishes.
                response.bodyAsChannel().copyTo(file.writeChannel())
                return@withRepositoryContext file.absolutePath
            } else {
                // The file is opened for writing only on a success status, so after this throw
                // nothing is on disk and a later call with the same name downloads again.
                throw Exception("Failed to download image: ${response.status}")
            }
        }

    suspend fun createPayment(
        storeId: Int, organizationId: Int, ticketId: Int, cashDrawerId: Int,
        amount: Double, type: PaymentTypes, note: String?,
    ): Boolean = withRepositoryContext {
        apiClient.payments.createPayment(storeId, organizationId, ticketId, cashDrawerId, amount, type, note)
    }

    suspend fun createRefund(
        storeId: Int, organizationId: Int, ticketId: Int, cashDrawerId: Int,
        amount: Double, type: PaymentTypes, note: String?, paymentId: Int?,
    ): Boolean = withRepositoryContext {
        // A null paymentId is passed through unchanged.
        apiClient.payments.createRefund(storeId, organizationId, ticketId, cashDrawerId, amount, type, note, paymentId)
    }

    suspend fun createPaymentCheckoutSession(
        storeId: Int, organizationId: Int, ticketId: Int, amount: Double, ticketUuid: String,
    ): String = withRepositoryContext {
        apiClient.payments.createPaymentCheckoutSession(storeId, organizationId, ticketId, amount, ticketUuid)
    }
}
