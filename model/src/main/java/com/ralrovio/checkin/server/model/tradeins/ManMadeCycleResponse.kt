/*
 * Carries a decoded server reply with payment amounts as plain text and HTML, plus order items
 * left as an untyped JSON tree.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field defaults to null, so keys missing from the reply decode without error.
 */
@Serializable
data class ManMadeCycleResponse(
    @SerialName("payment_amt") val paymentAmt: String? = null,
    @SerialName("payment_amt_html") val paymentAmtHtml: String? = null,
    @SerialName("admin_payment_amt_html") val adminPaymentAmtHtml: String? = null,
    @SerialName("order_items") val orderItems: JsonElement? = null
)
