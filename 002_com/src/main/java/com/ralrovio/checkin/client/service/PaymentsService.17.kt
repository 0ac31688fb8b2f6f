package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentCardIntentDB
import com.ralrovio.adcentral.payments.server.model.GetLatestPaymentIntentRequest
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

// Fetches the latest payment card intent from the server,
// retrying once after a refresh-token sign-in when the server answers 401.
class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    suspend fun getPaymentIntent(id: Int): PaymentCardIntentDB {
        // Only ServiceException.Http is caught; any other exception propagates unchanged.
        return try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/stripe/get/payment")
                contentType(ContentType.Application.Json)
                setBody(GetLatestPaymentIntentRequest(id))
            }

            // The body type is inferred from the PaymentCardIntentDB return type.
            response.body()
        } catch (exception: ServiceException.Http) {
            HttpWrapper.logger.w(exception)

            when(exception.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                    when (httpClient.authManager.signInWithRefreshToken()) {
                        is SignInResponse.Success -> {
                            // The retry sits outside the try, so any failure here, including a
                            // second 401, goes straight to the caller and no further refresh is
                            // attempted.
                            val response = httpClient.httpClient.post {
                                url("${serverConfig.baseCheckInUrl}/payments/stripe/get/payment")
                                contentType(ContentType.Application.Json)
                                setBody(GetLatestPaymentIntentRequest(id))
                            }

                            response.body()
                        }

                        else -> {
                            // Refresh sign-in did not succeed, so the original 401 is rethrown
                            // rather than a sign-in error.
                            throw exception
                        }
                    }
                }

                else -> {
                    throw exception
                }
            }
        }
    }
}
