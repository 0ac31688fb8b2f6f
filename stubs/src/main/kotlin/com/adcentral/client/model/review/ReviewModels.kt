// Stand-in for the outside library package com.adcentral.client.model.review (review data types the program uses).
package com.adcentral.client.model.review

import com.adcentral.client.model.socialMedia.SocialMediaConfigStore
import com.adcentral.client.model.socialMedia.SocialMediaPage
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

private val EPOCH = Instant.fromEpochMilliseconds(0)

/** A review as published on a page (social media) or left internally. */
@Serializable
data class ReviewReview(
    val id: String = "",
    val pageId: String? = null,
    val type: ReviewReviewTypes = ReviewReviewTypes.SOCIAL_MEDIA,
    val reviewerName: String = "",
    val reviewerImage: String? = null,
    val comment: String? = null,
    val rating: Int = 0,
    val reviewExternalDate: Instant = EPOCH,
    val reply: String? = null,
    val replyDate: Instant? = null,
)

/** A review as handled by one store: its status, drafted and published replies. */
@Serializable
data class ReviewStoreReview(
    val id: String = "",
    val storeId: Int = 0,
    val reviewId: String = "",
    val status: ReviewReviewStatus? = null,
    val draftReply: String? = null,
    val publishedReply: String? = null,
    val userId: String? = null,
    val answeredBy: ReviewAnsweredBy? = null,
    val attempt: Int = 0,
    val updateTime: Instant? = null,
    val review: ReviewReview? = null,
)

@Serializable
data class ReviewAnalytic(
    val id: String? = null,
    val reviewId: String? = null,
    val sentimentType: ReviewSentimentTypes = ReviewSentimentTypes.NEUTRAL,
    val summary: String? = null,
)

@Serializable
data class ReviewActivityFeed(
    val id: String? = null,
    val storeId: Int = 0,
    val reviewId: String? = null,
    val userId: String? = null,
    val action: String = "",
    val createTime: Instant? = null,
)

@Serializable
data class ReviewFilters(
    val storeIds: List<Int> = emptyList(),
    val statuses: List<ReviewReviewStatus> = emptyList(),
    val types: List<ReviewReviewTypes>? = null,
    val ratings: List<Int>? = null,
    val skip: Int = 0,
    val limit: Int = 50,
    val fromDate: Instant? = null,
    val toDate: Instant? = null,
)

@Serializable
data class ReviewFiltersManager(
    val storeId: Int = 0,
    val types: List<ReviewReviewTypes>? = null,
    val ratings: List<Int>? = null,
    val offset: Int = 0,
    val limit: Int = 50,
    val since: Instant? = null,
    val until: Instant? = null,
)

@Serializable
data class StoreStoreReviewFilters(
    val organizationId: Int = 0,
    val storeIds: List<Int> = emptyList(),
    val search: String? = null,
    val fromDate: Instant? = null,
    val toDate: Instant? = null,
    val skip: Int = 0,
    val limit: Int = 50,
)

@Serializable
data class StoreStoreReviewInfo(
    val reviews: List<ReviewStoreReview> = emptyList(),
    val total: Int = 0,
)

@Serializable
data class ReviewOrganizationConfig(
    val organizationId: Int = 0,
    val autoReply: Boolean = false,
    val signature: String? = null,
)

@Serializable
data class ReviewStoreConfig(
    val storeId: Int = 0,
    val setupFinished: Boolean = false,
    val threadId: String? = null,
    val conversationId: String? = null,
)

@Serializable
data class ReviewStoreConfigNotifications(
    val storeId: Int = 0,
    val allowEmail: Boolean = false,
    val allowSms: Boolean = false,
    val emailConfigId: String? = null,
    val smsConfigId: String? = null,
    val websiteConfigId: String? = null,
    val recipientClientsLimit: Int = 0,
    val delayReviewRequestTime: Int = 0,
)

@Serializable
data class ReviewWebsiteConfig(val id: String? = null, val storeId: Int = 0, val url: String? = null)

@Serializable
data class ReviewEmailConfig(val id: String? = null, val storeId: Int = 0, val subject: String? = null, val body: String? = null)

@Serializable
data class ReviewSmsConfig(val id: String? = null, val storeId: Int = 0, val message: String? = null)

/** The review set-up of a store: its page, its review config and its social media config. */
@Serializable
data class ReviewStoreInfo(
    val page: SocialMediaPage,
    val reviewConfig: ReviewStoreConfig,
    val socialMediaConfig: SocialMediaConfigStore,
)

@Serializable
data class ReviewRecipientEmail(
    val id: String? = null,
    val status: ReviewEmailStatus = ReviewEmailStatus.PROCESSED,
    val templateId: String? = null,
    val messageId: String? = null,
    val content: String? = null,
    val createTime: Instant? = null,
    val processedTime: Instant? = null,
    val errorTime: Instant? = null,
    val deliveredTime: Instant? = null,
    val clickedTime: Instant? = null,
    val openedTime: Instant? = null,
    val updateTime: Instant? = null,
)

@Serializable
data class ReviewRecipientSms(
    val id: String? = null,
    val smsId: String? = null,
    val status: ReviewSmsStatus? = null,
    val content: String? = null,
    val createTime: Instant? = null,
    val updateTime: Instant? = null,
)

/** A customer asked for a review, with the email and SMS sent to them. */
@Serializable
data class ReviewRecipientClient(
    val id: String? = null,
    val storeId: Int = 0,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val countryCode: String? = null,
    val phone: String? = null,
    val isCheckInOrigin: Boolean = false,
    val originLocation: ReviewRecipientOriginLocationTypes = ReviewRecipientOriginLocationTypes.CHECKIN_TICKET,
    val ticketUuid: String? = null,
    val reviewId: String? = null,
    val additionalInfo: String? = null,
    val createTime: Instant? = null,
    val updateTime: Instant? = null,
    val recipientEmail: ReviewRecipientEmail? = null,
    val recipientSms: ReviewRecipientSms? = null,
)

@Serializable
data class StoreNotificationData(
    val storeId: Int = 0,
    val email: String? = null,
    val phoneNumber: String? = null,
)

@Serializable
data class StoreSocialMediaPageReviewFilters(
    val organizationId: Int = 0,
    val storeIds: List<Int> = emptyList(),
    val fromDate: Instant? = null,
    val toDate: Instant? = null,
)

@Serializable
data class StoreSocialMediaPageReport(
    val storeId: Int = 0,
    val storeName: String = "",
    val pageId: String? = null,
    val pageName: String? = null,
    val rating: Double = 0.0,
    val totalReviews: Int = 0,
)

/** One review of a store for the replies report: when it was written, published, replied to and contacted. */
@Serializable
data class StoreReviewInfoReply(
    val storeId: Int? = null,
    val reviewId: String = "",
    val type: ReviewReviewTypes = ReviewReviewTypes.SOCIAL_MEDIA,
    val status: ReviewReviewStatus? = null,
    val reviewDate: Instant = EPOCH,
    val publishedDate: Instant? = null,
    val externalReplyDate: Instant? = null,
    val contactedDate: Instant? = null,
)

/** One review of a store for the star rating report. */
@Serializable
data class StoreReviewInfoRating(
    val storeId: Int = 0,
    val reviewId: String = "",
    val type: ReviewReviewTypes = ReviewReviewTypes.SOCIAL_MEDIA,
    val rating: Int = 0,
    val reviewDate: Instant = EPOCH,
)

/** One review request sent by a store, for the review requests report. */
@Serializable
data class StoreReviewInfoRequest(
    val storeId: Int = 0,
    val recipientId: String? = null,
    val reviewId: String? = null,
    val originLocation: ReviewRecipientOriginLocationTypes = ReviewRecipientOriginLocationTypes.CHECKIN_TICKET,
    val sentDate: Instant = EPOCH,
)

/** One review of a store with its sentiment analysis, for the sentiment report. */
@Serializable
data class ReviewReviewAnalytic(
    val storeId: Int = 0,
    val review: ReviewReview = ReviewReview(),
    val reviewAnalytics: ReviewAnalytic? = null,
)
