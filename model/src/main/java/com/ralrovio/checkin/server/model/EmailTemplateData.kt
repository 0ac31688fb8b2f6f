/*
 * Holds the closed set of payloads an email can be rendered from. Each subclass of the sealed
 * EmailTemplateData carries the ready-made strings and content lists one template needs, so a
 * `when` over the base type can be exhaustive. All variants are immutable data classes with
 * equality by value. Only the @Serializable ones join the base class's polymorphic serializer; the
 * rest are left out of it.
 */
package com.ralrovio.checkin.server.model

import com.ralrovio.checkin.server.model.review.EmailReviewStoreData
import kotlinx.serialization.Serializable

@Serializable
sealed class EmailTemplateData {

    @Serializable
    data class EmailTemplateDataNotification(
        val subject: String,
        val preview: String,
        val storeInfo: EmailStoreData,
        val content: List<EmailNotificationContent>,
    ) : EmailTemplateData()

    /**
     * Has the same fields as EmailTemplateDataReviewDefault plus signatureText. Preview is the
     * only parameter with a default (null), so every other value must be supplied, including
     * actualYear as a string.
     */
    data class EmailTemplateCprDataReviewDefault(
        val subject: String,
        val title: String,
        val content: List<EmailTemplateContent>,
        val store: EmailReviewStoreData,
        val footer: EmailFooterContent,
        val preview: String? = null,
        val actualYear: String,
        val text: String,
        val internalReviewUrl: String,
        val internalReviewText: String,
        val externalReviewUrl: String,
        val externalReviewText: String,
        val signatureText: String,
    ) : EmailTemplateData()

    data class EmailTemplateDataReviewDefault(
        val subject: String,
        val title: String,
        val content: List<EmailTemplateContent>,
        val store: EmailReviewStoreData,
        val footer: EmailFooterContent,
        val preview: String? = null,
        val actualYear: String,
        val text: String,
        val internalReviewUrl: String,
        val internalReviewText: String,
        val externalReviewUrl: String,
        val externalReviewText: String,
    ) : EmailTemplateData()

    @Serializable
    data class EmailTemplateDataDefault(
        val subject: String,
        val title: String,
        val content: List<EmailTemplateContent>,
        val footer: EmailFooterContent,
        val preview: String? = null,
    ) : EmailTemplateData()

    data class DigitalTicketEmailTemplate(
        val subject: String,
        val title: String,
        val content: List<EmailTemplateContent>,
        val actualYear: String,
        val bannerImg: String,
        val storeName: String,
    ) : EmailTemplateData()

    @Serializable
    data class CleverMobileRecyclingTemplate(
        val subject: String,
        val title: String,
        val preview: String,
        val storeAddress: String,
        val storeName: String,
        val content: List<EmailTemplateContent>,
    ) : EmailTemplateData()

    @Serializable
    data class EmailAdCentralTemplate(
        val subject: String,
        val title: String,
        val content: List<EmailTemplateContent>,
        val footer: EmailFooterContent,
        val preview: String? = null,
    ) : EmailTemplateData()

    @Serializable
    data class SmartphoneCashTemplate(
        val subject: String,
        val title: String,
        val preview: String,
        val storeAddress: String,
        val storeName: String,
        val content: List<EmailTemplateContent>,
    ) : EmailTemplateData()

    /**
     * Every amount, date and identifier is an already formatted String, so no numeric or currency
     * formatting happens in this model.
     */
    @Serializable
    data class PaymentReceived(
        val subject: String,
        val actualYear: String,
        val storeName: String,
        val amount: String,
        val ticketId: String,
        val transactionId: String,
        val transactionDate: String,
        val paymentMethod: String,
        val paymentDetails: String,
        val balanceDue: String
    ) : EmailTemplateData()
}
