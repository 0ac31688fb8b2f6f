package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentFacilitatorTypes
import com.ralrovio.adcentral.payments.server.model.PaymentFacilitatorStatusRequest
import com.ralrovio.adcentral.payments.server.model.PaymentFacilitatorStatusResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // The wrapper retries once after a refresh-token sign-in when the server answers unauthorized.
    suspend fun getStripeAccountStatus(
        storeId: Int,
        organizationId: Int,
    ): PaymentFacilitatorStatusResponse {
        val res: PaymentFacilitatorStatusResponse =
            httpClient.post {
                // Plain concatenation, so baseCheckInUrl must not end with a slash or the URL gets
                // a double slash.
                url(serverConfig.baseCheckInUrl + "/payments/stripe/get/account-status")
                // Content negotiation uses this type to pick the JSON serializer for the request
                // object.
                contentType(ContentType.Application.Json)
                // The facilitator is always STRIPE, and organizationId is sent as
                // organizationAdcId.
                setBody(
                    PaymentFacilitatorStatusRequest(
                        paymentService = PaymentFacilitatorTypes.STRIPE,
                        storeId = storeId,
                        organizationAdcId = organizationId,
                    ),
                )
            }
        return res
    }
}
