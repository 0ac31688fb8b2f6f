package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentPlatformOriginTypes
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.adcentral.payments.server.model.CreatePaymentRefundRequest
import com.ralrovio.adcentral.payments.server.model.CreateRefundResponse
import com.ralrovio.adcentral.payments.server.model.CurrencyType
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Posts a refund request to the check-in server and returns the server's result,
     * or false if the request fails for any reason.
     */
    suspend fun createRefund(
        storeId: Int,
        organizationId: Int,
        ticketId: Int,
        cashDrawerId: Int,
        amount: Double,
        type: PaymentTypes,
        note: String?,
        paymentId: Int?
    ): Boolean {
        return try {
            val response: CreateRefundResponse = httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/create/refund")
                contentType(ContentType.Application.Json)
                // Currency is always USD and the origin is always the desktop app. The ticket id
                // is sent as its decimal string, so 42 becomes "42".
                setBody(CreatePaymentRefundRequest(
                    paymentId = paymentId,
                    paymentType = type,
                    refundAmount = amount,
                    cashDrawerId = cashDrawerId,
                    refundReasonComment = note,
                    currencyType = CurrencyType.USD,
                    paymentSource = "",
                    storeId = storeId,
                    organizationId = organizationId,
                    ticketId = ticketId.toString(),
                    paymentOriginId = PaymentPlatformOriginTypes.ADCENTRAL_DESKTOP_APP
                ))
            }
            response.result
        } catch (e: Exception) {
            // Any failure becomes false instead of an exception, including network errors, an
            // unreadable reply and coroutine cancellation. Callers therefore cannot tell a refused
            // refund from a failed call.
            false
        }
    }
}
