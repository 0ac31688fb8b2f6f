package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentDB
import com.ralrovio.adcentral.payments.server.model.GetPaymentsByCardIntentRequest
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

    // Posts the card intent id; on a 401 it refreshes the sign-in and retries once.
    suspend fun getPaymentsByPaymentIntent(id: Int): List<PaymentDB> {
        // Only ServiceException.Http is handled here; any other exception type reaches the caller
        // unchanged.
        try {
            val result = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/stripe/get/payments-by-card-intent")
                contentType(ContentType.Application.Json)
                setBody(GetPaymentsByCardIntentRequest(id))
            }.body<List<PaymentDB>>()
            return result

        } catch (e: ServiceException.Http) {
            // Logged for every HTTP failure, including a 401 that then succeeds on retry.
            HttpWrapper.logger.w(e)

            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d(
                        null,
                        "Received 401, trying to sign in with refresh token",
                    )
                    val response = httpClient.authManager.signInWithRefreshToken()

                    if (response is SignInResponse.Success) {
                        // This retry runs inside the catch, so a second failure, even another 401,
                        // goes straight to the caller instead of retrying again.
                        val result = httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/payments/stripe/get/payments-by-card-intent")
                            contentType(ContentType.Application.Json)
                            setBody(GetPaymentsByCardIntentRequest(id))
                        }.body<List<PaymentDB>>()
                        return result
                    } else {
                        // Rethrows the original 401 so the caller sees the request's failure
                        // rather than the refresh outcome.
                        throw e
                    }
                }

                else -> throw e
            }
        }
    }
}
