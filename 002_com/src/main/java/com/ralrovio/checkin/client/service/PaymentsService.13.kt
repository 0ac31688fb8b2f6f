package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.ralrovio.adcentral.payments.server.model.UpdateStripeTerminalReaderRequest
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

// Client for the payments endpoints of the check-in server. The terminal reader
// update call retries once after a refresh-token sign-in when the server answers 401.
class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    suspend fun updateTerminalReader(readerId: Int, name: String): PaymentTerminalReaderDB {
        return try {
            val request = UpdateStripeTerminalReaderRequest(readerId, name)
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/stripe/get/update-terminal-reader")
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            response.body<PaymentTerminalReaderDB>()
        } catch (httpException: ServiceException.Http) {
            // Every HTTP failure is logged as a warning, even one the retry then recovers from.
            HttpWrapper.logger.w(httpException)

            if (httpException.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

                // The retry runs inside the catch block, so a second failure, even another 401,
                // goes to the caller; at most two requests are ever sent.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    val request = UpdateStripeTerminalReaderRequest(readerId, name)
                    val response = httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/payments/stripe/get/update-terminal-reader")
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }
                    response.body<PaymentTerminalReaderDB>()
                } else {
                    // A failed refresh rethrows the original 401, not the sign-in result.
                    throw httpException
                }
            } else {
                // Any other HTTP status goes straight back to the caller. Exceptions that are not
                // ServiceException.Http are never caught here.
                throw httpException
            }
        }
    }
}
