// Stand-in for the outside library's API client (com.adcentral.apiclient.review: reviews, their settings and report data).
package com.adcentral.apiclient.review

import com.adcentral.apiclient.base.GraphileApiClient
import com.adcentral.apiclient.base.GraphileClient
import com.adcentral.client.model.review.ReviewActivityFeed
import com.adcentral.client.model.review.ReviewAnalytic
import com.adcentral.client.model.review.ReviewEmailConfig
import com.adcentral.client.model.review.ReviewFilters
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.review.ReviewRecipientClient
import com.adcentral.client.model.review.ReviewRecipientOriginLocationTypes
import com.adcentral.client.model.review.ReviewReview
import com.adcentral.client.model.review.ReviewReviewAnalytic
import com.adcentral.client.model.review.ReviewSentRecipientClientStatus
import com.adcentral.client.model.review.ReviewSmsConfig
import com.adcentral.client.model.review.ReviewStoreConfig
import com.adcentral.client.model.review.ReviewStoreReview
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.adcentral.client.model.review.StoreReviewInfoRating
import com.adcentral.client.model.review.StoreReviewInfoReply
import com.adcentral.client.model.review.StoreReviewInfoRequest
import com.adcentral.client.model.review.StoreSocialMediaPageReport
import com.adcentral.client.model.review.StoreSocialMediaPageReviewFilters
import com.adcentral.client.model.review.StoreStoreReviewFilters
import com.adcentral.client.model.review.StoreStoreReviewInfo
import kotlinx.datetime.Instant

class ReviewClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    // Reviews
    suspend fun getReviewsWithStoreReview(filters: ReviewFilters): List<ReviewStoreReview> = call("getReviewsWithStoreReview") { "filters"(filters) }
    suspend fun getStoresWithStoreReview(filters: StoreStoreReviewFilters): StoreStoreReviewInfo = call("getStoresWithStoreReview") { "filters"(filters) }
    suspend fun getReviewsByPagesIds(pagesIds: List<String>): List<ReviewReview> = call("getReviewsByPagesIds") { "pagesIds"(pagesIds) }
    suspend fun getReviewAnalytics(storeId: Int, pageId: String, from: Instant, to: Instant): ReviewAnalytic =
        call("getReviewAnalytics") { "storeId"(storeId); "pageId"(pageId); "from"(from); "to"(to) }
    suspend fun createActivityFeed(activityFeed: ReviewActivityFeed): Unit = call("createActivityFeed") { "activityFeed"(activityFeed) }
    suspend fun getReviewRecipientClientByFilter(
        fromDate: Instant, toDate: Instant, textFilter: String?, skip: Int, limit: Int,
        status: ReviewSentRecipientClientStatus, ticketList: List<ReviewRecipientOriginLocationTypes>?,
    ): List<ReviewRecipientClient> = call("getReviewRecipientClientByFilter") {
        "fromDate"(fromDate); "toDate"(toDate); "textFilter"(textFilter); "skip"(skip); "limit"(limit); "status"(status); "ticketList"(ticketList)
    }

    // Reviews picked for a store
    suspend fun getSelectedReviewsIdsStore(storeId: Int): List<String> = call("getSelectedReviewsIdsStore") { "storeId"(storeId) }
    suspend fun addReviewStore(storeId: Int, reviewId: String): Unit = call("addReviewStore") { "storeId"(storeId); "reviewId"(reviewId) }
    suspend fun removeReviewStore(storeId: Int, reviewId: String): Unit = call("removeReviewStore") { "storeId"(storeId); "reviewId"(reviewId) }
    suspend fun createReviewStore(storeId: Int, item: String): Unit = call("createReviewStore") { "storeId"(storeId); "item"(item) }
    suspend fun deleteReviewStore(storeId: Int, item: String): Unit = call("deleteReviewStore") { "storeId"(storeId); "item"(item) }

    // Settings
    suspend fun getConfigOrganization(organizationId: Int): ReviewOrganizationConfig = call("getConfigOrganization") { "organizationId"(organizationId) }
    suspend fun createOrUpdateReviewConfigOrganization(config: ReviewOrganizationConfig): Unit =
        call("createOrUpdateReviewConfigOrganization") { "config"(config) }
    suspend fun getConfigStoresById(storeId: Int): ReviewStoreConfig? = call("getConfigStoresById") { "storeId"(storeId) }
    suspend fun createOrUpdateReviewConfigStore(configStore: ReviewStoreConfig): Unit = call("createOrUpdateReviewConfigStore") { "configStore"(configStore) }
    suspend fun updateConfigStore(config: ReviewStoreConfig): Unit = call("updateConfigStore") { "config"(config) }
    /** The three update calls answer the stored configuration's id. */
    suspend fun updateStoreReviewWebsiteConfig(config: ReviewWebsiteConfig): String = call("updateStoreReviewWebsiteConfig") { "config"(config) }
    suspend fun updateStoreReviewEmailConfig(config: ReviewEmailConfig): String = call("updateStoreReviewEmailConfig") { "config"(config) }
    suspend fun updateStoreReviewSmsConfig(config: ReviewSmsConfig): String = call("updateStoreReviewSmsConfig") { "config"(config) }
    suspend fun createOrUpdateStoreConfigNotifications(
        storeId: Int, allowEmailNotifications: Boolean, allowSmsNotifications: Boolean, emailConfigId: String, smsConfigId: String,
        websiteConfigId: String, recipientClientsLimit: Int, delayReviewRequestTime: Int,
    ): Int = call("createOrUpdateStoreConfigNotifications") {
        "storeId"(storeId); "allowEmailNotifications"(allowEmailNotifications); "allowSmsNotifications"(allowSmsNotifications)
        "emailConfigId"(emailConfigId); "smsConfigId"(smsConfigId); "websiteConfigId"(websiteConfigId)
        "recipientClientsLimit"(recipientClientsLimit); "delayReviewRequestTime"(delayReviewRequestTime)
    }

    // Report data
    suspend fun getStoresWithSocialMediaPage(filters: StoreSocialMediaPageReviewFilters): List<StoreSocialMediaPageReport> =
        call("getStoresWithSocialMediaPage") { "filters"(filters) }
    suspend fun getStoresReviewsRepliesInfo(storesIds: List<Int>, startDate: Instant, endDate: Instant): List<StoreReviewInfoReply> =
        call("getStoresReviewsRepliesInfo") { "storesIds"(storesIds); "startDate"(startDate); "endDate"(endDate) }
    suspend fun getReviewsStarsInfo(storesIds: List<Int>, startDate: Instant, endDate: Instant): List<StoreReviewInfoRating> =
        call("getReviewsStarsInfo") { "storesIds"(storesIds); "startDate"(startDate); "endDate"(endDate) }
    suspend fun getReviewsRequestsInfo(storesIds: List<Int>, startDate: Instant, endDate: Instant): List<StoreReviewInfoRequest> =
        call("getReviewsRequestsInfo") { "storesIds"(storesIds); "startDate"(startDate); "endDate"(endDate) }
    suspend fun getAllStoresReviewsWithReviewAnalytics(storesIds: List<Int>, startDate: Instant, endDate: Instant): List<ReviewReviewAnalytic> =
        call("getAllStoresReviewsWithReviewAnalytics") { "storesIds"(storesIds); "startDate"(startDate); "endDate"(endDate) }
}
