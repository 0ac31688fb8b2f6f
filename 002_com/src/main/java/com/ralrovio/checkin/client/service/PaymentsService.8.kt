package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentFacilitatorTypes
import com.adcentral.client.model.payment.PaymentPlatformOriginTypes
import com.ralrovio.adcentral.payments.server.model.CreatePaymentCheckoutSessionRequest
import com.ralrovio.adcentral.payments.server.model.CurrencyType
import com.ralrovio.adcentral.payments.server.model.PaymentCheckoutSessionResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Payment calls to the check-in server; every URL is built from serverConfig.baseCheckInUrl.
 */
class PaymentsService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    // Creates a Stripe checkout session for the ticket and returns its checkout link, if any.
    suspend fun createPaymentCheckoutSession(
        storeId: Int,
        organizationId: Int,
        ticketId: Int,
        amount: Double,
        ticketUuid: String
    ): String? {
        val checkoutSessionResponse = httpClient.post<PaymentCheckoutSessionResponse> {
            // Plain string concatenation, so baseCheckInUrl should not end with a slash.
            url(serverConfig.baseCheckInUrl + "/payments/create/checkout-session")
            contentType(ContentType.Application.Json)
            // Currency is always USD and the amount is sent unrounded; the numeric ticketId is
            // sent as text in orderOriginId, e.g. 42 becomes "42".
            setBody(
                CreatePaymentCheckoutSessionRequest(
                    PaymentFacilitatorTypes.STRIPE,
                    "",
                    storeId,
                    organizationId,
                    amount,
                    ticketUuid,
                    currencyType = CurrencyType.USD,
                    platformOrigin = PaymentPlatformOriginTypes.ADCENTRAL_DESKTOP_APP,
                    orderOriginId = ticketId.toString()
                )
            )
        }

        // Null when the response has no Stripe data or no link.
        return checkoutSessionResponse.stripeData?.link
    }
}
