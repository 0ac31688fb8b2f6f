package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentPlatformOriginTypes
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.adcentral.payments.server.model.CreatePaymentRequest
import com.ralrovio.adcentral.payments.server.model.CreatePaymentResponse
import com.ralrovio.adcentral.payments.server.model.CurrencyType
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

    // Posts a payment to the check-in server and returns whether it was accepted,
    // signing in again once when the server reports an unauthorized request.
    suspend fun createPayment(
        storeId: Int,
        organizationId: Int,
        ticketId: Int,
        cashDrawerId: Int,
        amount: Double,
        type: PaymentTypes,
        note: String?
    ): Boolean {
        // Kept as a local function so the retry after a refreshed sign-in sends exactly the same
        // request body.
        suspend fun sendRequest(): CreatePaymentResponse {
            return httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/create/payment")
                contentType(ContentType.Application.Json)
                setBody(
                    CreatePaymentRequest(
                        "",
                        storeId,
                        organizationId,
                        ticketId.toString(),
                        cashDrawerId,
                        amount,
                        CurrencyType.USD,
                        type,
                        note,
                        PaymentPlatformOriginTypes.ADCENTRAL_DESKTOP_APP
                    )
                )
            }.body()
        }

        // Every failure ends here as false, including errors rethrown below and a failed retry, so
        // callers never see an exception.
        try {
            return try {
                val response = sendRequest()
                // A response without a result counts as not accepted.
                response.result ?: false
            } catch (e: ServiceException.Http) {
                HttpWrapper.logger.w(e)
                // Only a 401 triggers a refresh; other HTTP errors fall through to the outer
                // catch.
                if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    val isSignedIn =
                        httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success

                    if (isSignedIn) {
                        // There is no further refresh after this; a second 401 is caught by the
                        // outer handler.
                        sendRequest().result ?: false
                    } else {
                        throw e
                    }
                } else {
                    throw e
                }
            }
        } catch (e: Exception) {
            e.cause?.message
            return false
        }
    }

}
