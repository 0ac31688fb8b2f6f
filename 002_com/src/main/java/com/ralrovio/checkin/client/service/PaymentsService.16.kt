package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentCardIntentDB
import com.ralrovio.adcentral.payments.server.model.CreateMobilePaymentRequest
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    suspend fun createPaymentIntent(
        organizationId: Int,
        storeId: Int,
        ticketId: Int,
        amount: Double,
        terminalId: Int
    ): PaymentCardIntentDB {
        // Local function, so the retry builds and sends a fresh request with the same body.
        suspend fun create(): HttpResponse {
            val response = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/payments/stripe/create/payment")
                contentType(ContentType.Application.Json)
                // Arguments are positional, and storeId comes before organizationId, the reverse
                // of this method's parameter order.
                setBody(
                    CreateMobilePaymentRequest(
                        storeId,
                        organizationId,
                        ticketId,
                        amount,
                        terminalId
                    )
                )
            }
            return response
        }

        try {
            val mobilePayment = create()
            return mobilePayment.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // On 401, refresh the session once and repeat the request
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // Any result other than Success rethrows the original 401 exception.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // The retry runs outside the try, so any failure here, even another 401,
                        // goes straight to the caller and there is no second refresh.
                        val mobilePayment = create()
                        return mobilePayment.body()
                    }
                    else -> throw e
                }
            } else throw e
        }
    }
}
