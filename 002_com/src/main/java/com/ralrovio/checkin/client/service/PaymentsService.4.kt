package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentFacilitatorTypes
import com.ralrovio.adcentral.payments.server.model.PaymentAccountLinkResponse
import com.ralrovio.adcentral.payments.server.model.PaymentFacilitatorStatusRequest
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    // Requests a Stripe account link; on a 401 it signs in again with the
    // refresh token and retries the request once.
    suspend fun createStripeAccountLink(storeId: Int, organizationId: Int): String = try {
        val response: PaymentAccountLinkResponse = httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/payments/stripe/create/link") {
            contentType(ContentType.Application.Json)
            setBody(
                PaymentFacilitatorStatusRequest(
                    status = PaymentFacilitatorTypes.STRIPE,
                    storeId = storeId,
                    organizationId = organizationId
                )
            )
        }.body()
        response.url
    } catch (exception: ServiceException.Http) {
        HttpWrapper.logger.w(exception)
        // Only a 401 leads to a refresh; every other HTTP status is rethrown unchanged after being
        // logged.
        if (exception.statusCode != HttpStatusCode.Unauthorized.value) {
            throw exception
        }
        HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
        val signInResult = httpClient.authManager.signInWithRefreshToken()
        if (signInResult is SignInResponse.Success) {
            // This retry sits outside the try, so a second 401 or any other failure here goes to
            // the caller. No further refresh is attempted.
            val response: PaymentAccountLinkResponse = httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/payments/stripe/create/link") {
                contentType(ContentType.Application.Json)
                setBody(
                    PaymentFacilitatorStatusRequest(
                        status = PaymentFacilitatorTypes.STRIPE,
                        storeId = storeId,
                        organizationId = organizationId
                    )
                )
            }.body()
            response.url
        } else {
            // When the refresh does not succeed, the caller gets the original 401 exception, not
            // the sign-in result.
            throw exception
        }
    }
}
