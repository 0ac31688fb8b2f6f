// Stand-in for the outside library package com.ralrovio.adcentral.payments.server.model (payment answers the program reads).
package com.ralrovio.adcentral.payments.server.model

import kotlinx.serialization.Serializable

/** State of a store's Stripe account; a store without a ready account has no status. */
enum class StripeStatusLink { COUNTRY_NOT_SUPPORTED, READY_FOR_PAYMENTS, READY_FOR_CHARGES_PAYOUTS }

@Serializable
data class PaymentFacilitatorStatusResponse(val stripeStatus: StripeStatusLink? = null, val accountId: String? = null)

/** A Stripe account and the link where its owner finishes it (on-boarding or checkout). */
@Serializable
data class StripeLinkData(val accountId: String? = null, val link: String? = null)

@Serializable
data class PaymentFacilitatorStoreResponse(val stripeData: StripeLinkData? = null)

@Serializable
data class PaymentCheckoutSessionResponse(val stripeData: StripeLinkData? = null)

@Serializable
data class PaymentAccountLinkResponse(val url: String)

@Serializable
data class CreatePaymentResponse(val result: Boolean? = null, val paymentId: Int? = null)

@Serializable
data class CreateRefundResponse(val result: Boolean = false)

@Serializable
data class GetBalanceDueResponse(val balance: Double = 0.0)

@Serializable
data class GetStripeSecretResponse(val secret: String = "")
