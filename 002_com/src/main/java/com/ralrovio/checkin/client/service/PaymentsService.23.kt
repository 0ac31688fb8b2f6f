package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.ralrovio.adcentral.payments.server.model.GetStripeTerminalReaderRequest
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    // Posts the reader id to the check-in server and, on a 401 response, signs in
    // with the refresh token and tries the request once more.
    suspend fun getStripeTerminal(readerId: Int): PaymentTerminalReaderDB? {
        // Only ServiceException.Http is caught; other failures pass straight to the caller.
        try {
            return httpClient.httpClient.request {
                method = HttpMethod.Post
                url(serverConfig.baseCheckInUrl + "/payments/stripe/get-terminal")
                contentType(ContentType.Application.Json)
                setBody(
                    GetStripeTerminalReaderRequest(
                        readerId = readerId
                    )
                )
            }.body()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, including a 401 that then gets retried.
            HttpWrapper.logger.w(e)

            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // A failure here escapes the catch block, so a second 401 propagates instead
                    // of triggering another refresh; each call retries at most once.
                    return httpClient.httpClient.request {
                        method = HttpMethod.Post
                        url(serverConfig.baseCheckInUrl + "/payments/stripe/get-terminal")
                        contentType(ContentType.Application.Json)
                        setBody(
                            GetStripeTerminalReaderRequest(
                                readerId = readerId
                            )
                        )
                    }.body()
                }
            }
            // Reached for non-401 errors and when the refresh sign-in does not succeed; the
            // original exception is rethrown, not the sign-in result.
            throw e
        }
    }

}
