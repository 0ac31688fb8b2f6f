package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.TicketReviewGenerateRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.client.request.setBody

class DeviceService internal constructor(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    // Sends the review-generation request for a ticket. On a 401 it signs in again
    // with the refresh token and retries the request once.
    suspend fun generateReviewRequests(ticketId: Int) {
        // Only ServiceException.Http is handled here; any other exception reaches the caller
        // unchanged.
        try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/tickets/reviews-generate")
                contentType(ContentType.Application.Json)
                setBody(TicketReviewGenerateRequest(ticketId = ticketId))
            }.body<Unit>()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, including the ones rethrown below.
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                    val signInResponse = httpClient.authManager.signInWithRefreshToken()
                    if (signInResponse is SignInResponse.Success) {
                        // Retry the same request once after signing in again.
                        httpClient.httpClient.post {
                            // This retry sits outside the catch, so if it fails again, even with
                            // another 401, the error goes to the caller and sign-in is not
                            // repeated.
                            url("${serverConfig.baseCheckInUrl}/tickets/reviews-generate")
                            contentType(ContentType.Application.Json)
                            setBody(TicketReviewGenerateRequest(ticketId = ticketId))
                        }.body<Unit>()
                    } else {
                        // If the refresh sign-in fails, the caller gets the original 401, not the
                        // sign-in result.
                        throw e
                    }
                }
                else -> throw e
            }
        }
    }
}
