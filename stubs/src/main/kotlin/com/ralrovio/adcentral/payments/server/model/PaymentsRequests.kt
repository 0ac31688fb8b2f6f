// Stand-in for the outside library package com.ralrovio.adcentral.payments.server.model (payment request bodies the program sends).
package com.ralrovio.adcentral.payments.server.model

import com.adcentral.client.model.payment.PaymentFacilitatorTypes
import com.adcentral.client.model.payment.PaymentPlatformOriginTypes
import com.adcentral.client.model.payment.PaymentTerminalReaderOsTypes
import com.adcentral.client.model.payment.PaymentTypes
import kotlinx.serialization.Serializable

enum class CurrencyType { USD }

@Serializable
data class CreatePaymentRequest(
    val paymentSource: String,
    val storeId: Int,
    val organizationId: Int,
    val ticketId: String,
    val cashDrawerId: Int,
    val amount: Double,
    val currencyType: CurrencyType = CurrencyType.USD,
    val paymentType: PaymentTypes,
    val note: String? = null,
    val platformOrigin: PaymentPlatformOriginTypes,
)

@Serializable
data class CreatePaymentRefundRequest(
    val paymentId: Int? = null,
    val paymentType: PaymentTypes,
    val refundAmount: Double,
    val cashDrawerId: Int,
    val refundReasonComment: String? = null,
    val currencyType: CurrencyType = CurrencyType.USD,
    val paymentSource: String = "",
    val storeId: Int,
    val organizationId: Int,
    val ticketId: String,
    val paymentOriginId: PaymentPlatformOriginTypes,
)

@Serializable
data class CreatePaymentCheckoutSessionRequest(
    val facilitator: PaymentFacilitatorTypes,
    val paymentSource: String,
    val storeId: Int,
    val organizationId: Int,
    val amount: Double,
    val ticketUuid: String,
    val currencyType: CurrencyType = CurrencyType.USD,
    val platformOrigin: PaymentPlatformOriginTypes,
    val orderOriginId: String,
)

@Serializable
data class SendLinkRequest(
    val storeId: Int,
    val email: String = "",
    val countryCode: String = "",
    val phoneNumber: String = "",
    val paymentType: PaymentTypes,
    val ticketUuid: String,
    val isSharingDigitalTicket: Boolean = false,
    val isCheckoutSession: Boolean = false,
    val url: String = "",
)

/** Store and organization whose account with a facilitator (Stripe) is asked about or created. */
@Serializable
data class PaymentFacilitatorStatusRequest(
    val storeId: Int,
    val organizationId: Int? = null,
    val organizationAdcId: Int? = null,
    val paymentService: PaymentFacilitatorTypes? = null,
    val facilitator: PaymentFacilitatorTypes? = null,
    val status: PaymentFacilitatorTypes? = null,
)

@Serializable
data class GetReadersByStoreIdRequest(val storeId: Int)

@Serializable
data class GetStripeSecretRequest(val locationId: Int)

@Serializable
data class GetLatestPaymentIntentRequest(val id: Int)

@Serializable
data class GetPaymentsByCardIntentRequest(val id: Int)

@Serializable
data class GetStripeTerminalReaderRequest(val readerId: Int)

@Serializable
data class DeleteStripeTerminalReaderRequest(val readerId: Int)

@Serializable
data class UpdateStripeTerminalReaderRequest(val readerId: Int, val name: String)

@Serializable
data class RegisterTerminalLocationRequest(val organizationId: Int, val storeId: Int)

@Serializable
data class RegisterTerminalReaderRequest(
    val readerId: String?,
    val osType: PaymentTerminalReaderOsTypes,
    val organizationId: Int,
    val locationId: Int,
    val storeId: Int,
    val name: String,
)

@Serializable
data class CreateStripeTerminalRequest(val organizationId: Int, val storeId: Int, val terminalName: String, val pairingCode: String)

@Serializable
data class CreateMobilePaymentRequest(val storeId: Int, val organizationId: Int, val ticketId: Int, val amount: Double, val terminalId: Int)

@Serializable
data class CreateTerminalPaymentRequest(val readerId: Int, val storeId: Int, val organizationId: Int, val ticketId: Int, val amount: Double)

@Serializable
data class CancelActionReaderRequest(val readerId: Int, val actionId: String, val storeId: Int, val organizationId: Int)
