package com.ralrovio.checkin.client.service

import com.ralrovio.adcentral.payments.server.model.GetBalanceDueResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    /**
     * Fetches the balance due on a ticket. When the server answers as unauthorised, the wrapper
     * signs in again with the refresh token and retries the request once.
     */
    suspend fun getTicketBalanceDue(ticketId: Int): Double {
        val response = httpClient.get<GetBalanceDueResponse> {
            // The ticket id is a path segment, so ticket 42 requests "/payments/get/balance/42"; a
            // base URL ending in "/" would produce a double slash.
            url("${serverConfig.baseCheckInUrl}/payments/get/balance/$ticketId")
            contentType(ContentType.Application.Json)
        }
        // Only the balance field is passed on; the rest of the response is dropped.
        return response.balance
    }
}
