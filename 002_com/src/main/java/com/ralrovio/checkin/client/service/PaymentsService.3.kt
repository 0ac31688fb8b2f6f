package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentFacilitatorTypes
import com.ralrovio.adcentral.payments.server.model.PaymentFacilitatorStatusRequest
import com.ralrovio.adcentral.payments.server.model.PaymentFacilitatorStoreResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Every request URL is built from serverConfig.baseCheckInUrl.
 */
class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    // Creates a Stripe account for the store and returns its Stripe link, or null if none was sent.
    suspend fun createStripeAccount(storeId: Int, organizationId: Int): String? {
        val stripeAccountResponse: PaymentFacilitatorStoreResponse = httpClient.post {
            url(serverConfig.baseCheckInUrl + "/payments/stripe/create/account")
            contentType(ContentType.Application.Json)
            // Facilitator is always STRIPE here; storeId and organizationId are sent as given,
            // without checks.
            setBody(PaymentFacilitatorStatusRequest(facilitator = PaymentFacilitatorTypes.STRIPE, storeId = storeId, organizationId = organizationId))
        }

        // Null both when stripeData is absent and when it has no link, so callers cannot tell
        // these cases apart.
        return stripeAccountResponse.stripeData?.link
    }

}
