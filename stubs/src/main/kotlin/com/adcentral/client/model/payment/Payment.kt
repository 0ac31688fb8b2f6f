// Stand-in for the outside library com.adcentral.client.model.payment (payment and card terminal records).
package com.adcentral.client.model.payment

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
enum class PaymentTypes {
    CASH, CARD, CHECK, LINK, PAYPAL, TRANSFER, OTHER,
    CASH_REFUND, CARD_REFUND, CHECK_REFUND, LINK_REFUND, PAYPAL_REFUND, TRANSFER_REFUND, OTHER_REFUND;

    companion object {
        val card get() = CARD
    }
}

@Serializable
enum class PaymentFacilitatorTypes { STRIPE }

@Serializable
enum class PaymentPlatformOriginTypes { ADCENTRAL_DESKTOP_APP }

@Serializable
enum class PaymentTerminalReaderOsTypes { STRIPE }

@Serializable
data class StoreCashDrawer(val id: Int = 0, val storeId: Int = 0, val name: String = "")

/** The action a Stripe reader is busy with, e.g. type "process_payment_intent", status "in_progress". */
@Serializable
data class PaymentTerminalReaderAction(val type: String? = null, val status: String? = null, val paymentIntentId: String? = null)

@Serializable
data class PaymentTerminalReaderStripeData(
    val id: String? = null,
    val serialNumber: String? = null,
    val deleted: Boolean? = null,
    val action: PaymentTerminalReaderAction? = null,
)

@Serializable
data class PaymentTerminalReaderDB(
    val id: Int = 0,
    val name: String = "",
    val storeId: Int = 0,
    val organizationId: Int = 0,
    val locationId: Int? = null,
    val osType: PaymentTerminalReaderOsTypes = PaymentTerminalReaderOsTypes.STRIPE,
    val defaultReader: Boolean = false,
    val stripeData: PaymentTerminalReaderStripeData? = null,
)

@Serializable
data class PaymentTerminalLocationDB(val id: Int = 0, val storeId: Int = 0, val organizationId: Int = 0, val stripeLocationId: String? = null)

@Serializable
data class PaymentCardIntentDB(
    val id: Int = 0,
    val storeId: Int = 0,
    val ticketId: Int = 0,
    val amount: Double = 0.0,
    val status: String? = null,
    val stripePaymentIntentId: String? = null,
)

@Serializable
data class PaymentDB(
    val id: Int = 0,
    val storeId: Int = 0,
    val ticketId: String = "",
    val paymentType: PaymentTypes = PaymentTypes.CASH,
    val amount: Double = 0.0,
    val created: Instant? = null,
)
