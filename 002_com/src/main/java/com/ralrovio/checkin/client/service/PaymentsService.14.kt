package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.ralrovio.adcentral.payments.server.model.DeleteStripeTerminalReaderRequest
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Deletes a registered Stripe Terminal reader.
     * On a 401 the session is refreshed and the request is sent once more.
     */
    suspend fun deleteTerminalReader(readerId: Int): PaymentTerminalReaderDB = try {
        httpClient.httpClient.post {
            url(serverConfig.baseCheckInUrl + "/payments/stripe/get/delete-terminal-reader")
            contentType(ContentType.Application.Json)
            setBody(DeleteStripeTerminalReaderRequest(readerId = readerId))
        }.body<PaymentTerminalReaderDB>()
    } catch (e: ServiceException.Http) {
        // Every HTTP failure is logged, including a 401 that is later recovered.
        HttpWrapper.logger.w(e)
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // Only a successful refresh leads to a retry; any other sign-in result rethrows the
            // original 401 error.
            when (val response = httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // we logged in successfully, try again
                    httpClient.httpClient.post {
                        // The retry sits outside the try, so a second 401 or any other failure
                        // here propagates without another refresh, which limits the request to two
                        // attempts.
                        url(serverConfig.baseCheckInUrl + "/payments/stripe/get/delete-terminal-reader")
                        contentType(ContentType.Application.Json)
                        setBody(
                            DeleteStripeTerminalReaderRequest(
                                readerId = readerId,
                            )
                        )
                    }.body<PaymentTerminalReaderDB>()
                }

                else -> {
                    // the session could not be refreshed, rethrow the original error
                    throw e
                }
            }
        } else {
            // Non-401 HTTP errors are rethrown unchanged; exceptions other than
            // ServiceException.Http are never caught here.
            throw e
        }
    }
}
