package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.ralrovio.adcentral.payments.server.model.CreateTerminalPaymentRequest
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

class PaymentsService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    suspend fun createTerminalPayment(
        readerId: Int,
        storeId: Int,
        organizationId: Int,
        ticketId: Int,
        amount: Double
    ): PaymentTerminalReaderDB? {
        // A local function, so the retry rebuilds the same request from the captured arguments.
        suspend fun attempt(): PaymentTerminalReaderDB? =
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/payments/stripe/create-terminal-payment")
                contentType(ContentType.Application.Json)
                setBody(
                    CreateTerminalPaymentRequest(
                        readerId,
                        storeId,
                        organizationId,
                        ticketId,
                        amount
                    )
                )
            }.body<PaymentTerminalReaderDB?>()

        // On 401 the session is refreshed once and the request repeated.
        return try {
            attempt()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(throwable = e)
            // Only a 401 leads to a refresh. Every other HTTP failure is logged above and rethrown
            // unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            // Any sign-in result other than Success rethrows the original 401. A failure from the
            // repeated attempt is not caught here, so a second 401 propagates without another
            // refresh.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> attempt()
                else -> throw e
            }
        }
    }


}
