/*
 * Defines the serializable push payloads addressed to a store, grouped under sealed subclasses for
 * store updates, Stripe status, leads, payments and buybacks. Because the hierarchy is sealed and
 * every class is @Serializable, kotlinx.serialization can encode any leaf polymorphically and tell
 * leaves apart by their serial names.
 */
package com.ralrovio.checkin.server.model.push

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Push payloads addressed to a store. */
@Serializable
sealed class StorePushMessage : PushMessage {

    @Serializable
    data class Update(
        val storeId: Int,
    ) : StorePushMessage()

    /**
     * The Stripe status leaves are data objects with no fields, so the serial name alone tells
     * them apart.
     */
    @Serializable
    sealed class StripeStatusMessage : StorePushMessage() {

        @Serializable
        data object ReadyForChargesPayouts : StripeStatusMessage()

        @Serializable
        data object ReadyForPayments : StripeStatusMessage()
    }

    @Serializable
    sealed class LeadPushMessage : StorePushMessage() {

        /**
         * An explicit serial name replaces the default fully qualified class name, so renaming or
         * moving this class leaves the encoded type unchanged.
         */
        @Serializable
        @SerialName("LeadReceivedV1")
        data class LeadReceived(val leadId: Int) : LeadPushMessage()
    }

    @Serializable
    sealed class PaymentPushMessage : StorePushMessage() {

        @Serializable
        data class PaymentProcess(
            val ticketId: Int,
        ) : PaymentPushMessage()

        @Serializable
        @SerialName("PaymentCanceled")
        data class PaymentCanceled(
            val ticketId: Int,
        ) : PaymentPushMessage()

        @Serializable
        data class StripeTerminalDeclined(
            val ticketId: Int,
            val paymentIntentId: String,
        ) : PaymentPushMessage()

        /** [paymentIntentId] may be null; it is still a required field in the payload. */
        @Serializable
        @SerialName("PaymentComplete")
        data class PaymentCompleted(
            val ticketId: Int,
            val paymentId: Int,
            val paymentIntentId: String?,
        ) : PaymentPushMessage()
    }

    /**
     * Buyback messages identify their contract by a UUID string rather than an Int id.
     */
    @Serializable
    sealed class BuyBackPushMessage : StorePushMessage() {

        @Serializable
        @SerialName("SeenContractV1")
        data class SeenContract(
            val buybackUuid: String,
        ) : BuyBackPushMessage()

        @Serializable
        @SerialName("ApprovedContractV1")
        data class ApprovedContract(
            val buybackUuid: String,
        ) : BuyBackPushMessage()

        @Serializable
        @SerialName("SentContractV1")
        data class SentContract(
            val buybackUuid: String,
        ) : BuyBackPushMessage()
    }
}
