package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.adcentral.payments.server.model.SendLinkRequest
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

/**
 * Sends payment links to the check-in server, retrying once after a token refresh on 401.
 */
class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    /**
     * Sends a link to a digital ticket
     *
     * @param storeId Store ID
     * @param email End user email
     * @param phoneCode End user phone code
     * @param phoneNumber End user phone number
     * @param paymentType Payment type
     * @param isSharingDigitalTicket Indicates if this is a digital ticket sharing feature
     * @param isCheckoutSession Indicates if this is a checkout session
     * @param ticketUuid Ticket GUID
     * @param url Url sent with the link request
     * @throws ServiceException if an error occurs
     *
     * POST /payments/send/digital-ticket
     */
    suspend fun sendDigitalTicket(
        storeId: Int,
        email: String,
        phoneCode: String,
        phoneNumber: String,
        paymentType: PaymentTypes,
        isSharingDigitalTicket: Boolean,
        isCheckoutSession: Boolean,
        ticketUuid: String,
        url: String
    ) {
        // Kept as a lambda so the identical request can be built a second time for the retry after
        // a token refresh.
        val request: HttpRequestBuilder.() -> Unit = {
            val baseUrl = serverConfig.getBaseCheckInUrl()
            url("$baseUrl/payments/send/digital-ticket")
            contentType(ContentType.Application.Json)
            setBody(
                SendLinkRequest(
                    storeId = storeId,
                    email = email,
                    countryCode = phoneCode,
                    phoneNumber = phoneNumber,
                    paymentType = paymentType,
                    ticketUuid = ticketUuid,
                    isSharingDigitalTicket = isSharingDigitalTicket,
                    isCheckoutSession = isCheckoutSession,
                    url = url
                )
            )
        }
        try {
            httpClient.httpClient.post { request() }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a refresh and retry; every other HTTP failure is rethrown
            // unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value)
                throw e
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

            val signInResponse = httpClient.authManager.signInWithRefreshToken()

            // If the refresh fails, the caller gets the original 401 exception, not the sign-in
            // failure.
            if (signInResponse !is SignInResponse.Success)
                throw e

            // Retried once only; a failure here propagates without a second refresh attempt.
            httpClient.httpClient.post { request() }.body<Unit>()
        }
    }

}
