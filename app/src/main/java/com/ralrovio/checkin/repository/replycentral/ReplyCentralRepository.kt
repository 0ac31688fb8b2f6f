/*
 * Wraps three backends behind one repository: the check-in service client's reply-central service,
 * a review client and a social-media client. Most methods pass one call through
 * withRepositoryContext from BaseRepository and return its result unchanged. A few combine steps:
 * store info chains three lookups, review assignment reconciles two id lists, and the social-media
 * status check classifies setup state without any I/O. The repository also holds a file-path state
 * that one caller claims with setFilePath and releases with removeFilePath.
 */
package com.ralrovio.checkin.repository.replycentral

import com.adcentral.apiclient.review.ReviewClient
import com.adcentral.apiclient.social.media.SocialMediaClient
import com.adcentral.client.model.core.User
import com.adcentral.client.model.review.ReviewActivityFeed
import com.adcentral.client.model.review.ReviewAnalytic
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewEmailConfig
import com.adcentral.client.model.review.ReviewFilters
import com.adcentral.client.model.review.ReviewFiltersManager
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.review.ReviewRecipientClient
import com.adcentral.client.model.review.ReviewRecipientOriginLocationTypes
import com.adcentral.client.model.review.ReviewReview
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewSentRecipientClientStatus
import com.adcentral.client.model.review.ReviewSmsConfig
import com.adcentral.client.model.review.ReviewStoreConfig
import com.adcentral.client.model.review.ReviewStoreConfigNotifications
import com.adcentral.client.model.review.ReviewStoreInfo
import com.adcentral.client.model.review.ReviewStoreReview
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.adcentral.client.model.review.StoreStoreReviewFilters
import com.adcentral.client.model.review.StoreStoreReviewInfo
import com.adcentral.client.model.socialMedia.SocialMediaAuthChallengeCode
import com.adcentral.client.model.socialMedia.SocialMediaCheckInStatus
import com.adcentral.client.model.socialMedia.SocialMediaConfigStore
import com.adcentral.client.model.socialMedia.SocialMediaPage
import com.adcentral.client.model.socialMedia.SocialMediaPageStatus
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import com.ralrovio.checkin.server.model.review.AcTrainingAiResponse
import com.ralrovio.checkin.server.model.review.CsvUser
import com.ralrovio.checkin.server.model.review.StoreAvailableRecipientResponse
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.Instant

/**
 * Holds no cached domain data, only the two file-path flows; every other answer comes fresh from
 * one of the three injected clients.
 */
class ReplyCentralRepository(
    private val apiClient: CheckInServiceClient,
    internal val pgReviewClient: ReviewClient,
    private val socialMediaClient: SocialMediaClient
) : BaseRepository() {

    /**
     * Created on first access. setFilePath sets it, and removeFilePath resets it to an empty
     * string; observers read it through filePathFlow.
     */
    private val _filePathFlow by lazy { MutableStateFlow("") }
    val filePathFlow: StateFlow<String> get() = _filePathFlow

    /**
     * Works as a claim flag. While it is true, setFilePath ignores new paths, so the first path
     * stays until removeFilePath clears the flag.
     */
    private val _usingFileFlow by lazy { MutableStateFlow(false) }
    private val usingFileFlow: StateFlow<Boolean> get() = _usingFileFlow

    /**
     * Passes the caller's filters to the review client unchanged.
     */
    suspend fun getAllReviews(
        params: ReviewFilters
    ): List<ReviewStoreReview> = withRepositoryContext {
        pgReviewClient.getReviewsWithStoreReview(params)
    }

    /**
     * Turns the manager filter into a single-store ReviewFilters with a fixed set of six statuses,
     * so reviews in any other status never appear here. offset maps to skip, since to fromDate and
     * until to toDate; types and ratings are copied as given.
     */
    suspend fun getAllReviewsManager(
        params: ReviewFiltersManager
    ): List<ReviewStoreReview> = withRepositoryContext {
        pgReviewClient.getReviewsWithStoreReview(
            ReviewFilters(
                storeIds = listOf(params.storeId),
                statuses = listOf(
                    ReviewReviewStatus.REQUIRE_ATTENTION,
                    ReviewReviewStatus.DISCARDED,
                    ReviewReviewStatus.REPLIED,
                    ReviewReviewStatus.CONTACTED,
                    ReviewReviewStatus.WAITING_FOR_APPROVAL,
                    ReviewReviewStatus.SCHEDULED
                ),
                types = params.types,
                ratings = params.ratings,
                skip = params.offset,
                limit = params.limit,
                fromDate = params.since,
                toDate = params.until
            )
        )
    }

    suspend fun getStoreStoreReviews(
        filters: StoreStoreReviewFilters
    ): StoreStoreReviewInfo = withRepositoryContext {
        pgReviewClient.getStoresWithStoreReview(filters)
    }

    /**
     * Unwraps the service response and returns only its users list.
     */
    suspend fun getUserAnsweredReviews(storeId: Int): List<User> = withRepositoryContext {
        apiClient.replyCentralService.getUserAnsweredReviews(storeId).users
    }

    /**
     * The lookups run in sequence because the page is fetched by the pageId held in the
     * social-media config. A missing social-media config, review config or page each throws
     * IllegalArgumentException naming the store id. A config without a pageId fails at the
     * non-null assertion before the page lookup is made.
     */
    suspend fun getReviewInfoStore(storeId: Int): ReviewStoreInfo = withRepositoryContext {
        val socialMediaInfo = socialMediaClient.getSocialMediaConfigStoreBy(storeId)
            ?: throw IllegalArgumentException("Social media config store $storeId  not found.")
        val reviewInfo = pgReviewClient.getConfigStoresById(storeId)
            ?: throw IllegalArgumentException("Review config store $storeId  not found.")
        val page = socialMediaClient.getSocialMediaPage(socialMediaInfo.pageId!!)
            ?: throw IllegalArgumentException("Social media page store $storeId not found.")

        // The result takes its arguments by position in the order page, review config,
        // social-media config.
        ReviewStoreInfo(
            page,
            reviewInfo,
            socialMediaInfo
        )
    }

    /**
     * Calls the review client directly, without going through withRepositoryContext.
     */
    suspend fun updateConfigStore(
        config: ReviewStoreConfig
    ) {
        pgReviewClient.updateConfigStore(config)
    }

    /**
     * A pure check over already-loaded configs in which the first failing test decides the result.
     * A null or not-CONNECTED social-media config gives MISSING_ACCOUNT, and a connected one
     * without pageId gives MISSING_PAGE. MISSING_SETUP comes back when the review config is null,
     * its setupFinished is false, or both threadId and conversationId are null. For example, a
     * connected config with a page plus setupFinished true and threadId "t" returns
     * READY_TO_REVIEWS.
     */
    fun socialMediaConfigStatus(
        socialMediaConfigStore: SocialMediaConfigStore?,
        reviewConfigStore: ReviewStoreConfig?
    ): SocialMediaCheckInStatus {
        if (socialMediaConfigStore == null || socialMediaConfigStore.status != SocialMediaPageStatus.CONNECTED)
            return SocialMediaCheckInStatus.MISSING_ACCOUNT
        if (socialMediaConfigStore.pageId == null) return SocialMediaCheckInStatus.MISSING_PAGE
        if (
            !(reviewConfigStore != null && reviewConfigStore.setupFinished &&
                    (reviewConfigStore.threadId != null || reviewConfigStore.conversationId != null))
        ) return SocialMediaCheckInStatus.MISSING_SETUP
        return SocialMediaCheckInStatus.READY_TO_REVIEWS
    }

    /**
     * first is sent as the page size (limit) and defaults to 50. offset has no default even though
     * it follows defaulted parameters, so callers that skip search or first must pass offset by
     * name.
     */
    suspend fun getPages(
        accountId: String,
        search: String? = null,
        first: Int = 50,
        offset: Int
    ): List<SocialMediaPage> {
        return withRepositoryContext {
            apiClient.replyCentralService.getSocialMediaPages(
                accountId = accountId,
                search = search,
                limit = first,
                offset = offset
            )
        }
    }

    suspend fun updateSocialMediaConfigStore(
        configStore: SocialMediaConfigStore
    ) {
        withRepositoryContext {
            socialMediaClient.updateSocialMediaConfigStore(configStore)
        }
    }

    /**
     * Changes the store's page through the reply-central service, keyed by store id, rather than
     * by writing a SocialMediaConfigStore through the social-media client.
     */
    suspend fun updateSocialMediaPage(
        storeId: Int,
        pageId: String
    ) {
        withRepositoryContext {
            apiClient.replyCentralService.updateSocialMediaConfigStorePage(
                storeId = storeId,
                pageId = pageId
            )
        }
    }

    /**
     * Sends status, message, responder and answeredBy together and returns the review as the
     * service reports it after the update.
     */
    suspend fun updateStoreReview(
        storeId: Int,
        reviewId: String,
        status: ReviewReviewStatus,
        message: String?,
        userId: String,
        answeredBy: ReviewAnsweredBy
    ): ReviewStoreReview = withRepositoryContext {
        apiClient.replyCentralService.updateReviewStore(
            storeId = storeId,
            reviewId = reviewId,
            status = status,
            message = message,
            userId = userId,
            answeredBy = answeredBy
        )
    }

    suspend fun createOrUpdateConfigStore(
        configStore: ReviewStoreConfig
    ) {
        withRepositoryContext {
            pgReviewClient.createOrUpdateReviewConfigStore(configStore)
        }
    }

    suspend fun createOrUpdateConfigOrganization(
        config: ReviewOrganizationConfig
    ) {
        withRepositoryContext {
            pgReviewClient.createOrUpdateReviewConfigOrganization(config)
        }
    }

    /**
     * Goes through the reply-central service and returns the resulting config.
     * createOrUpdateConfigOrganization writes straight to the review client and returns nothing.
     */
    suspend fun selectOrUpdateConfigOrganization(
        config: ReviewOrganizationConfig
    ): ReviewOrganizationConfig = withRepositoryContext {
        apiClient.replyCentralService.selectOrUpdateReviewConfigStore(config)
    }

    suspend fun refreshPages(storeId: Int) {
        withRepositoryContext {
            apiClient.replyCentralService.refreshPages(storeId)
        }
    }

    suspend fun refreshReviews(storeId: Int) {
        withRepositoryContext {
            apiClient.replyCentralService.refreshReviews(storeId)
        }
    }

    /**
     * Wraps the single page id in a one-element list for the client's multi-page query.
     */
    suspend fun searchStoreReviewsByPageId(
        pageId: String
    ): List<ReviewReview> = withRepositoryContext {
        pgReviewClient.getReviewsByPagesIds(listOf(pageId))
    }

    suspend fun verifyCprStorePage(storeId: Int) {
        withRepositoryContext {
            apiClient.replyCentralService.verifyCprStorePage(storeId)
        }
    }

    suspend fun getReviewConfigStore(storeId: Int): ReviewStoreConfig? = withRepositoryContext {
        pgReviewClient.getConfigStoresById(storeId)
    }

    /**
     * The auth-code record is written before the URL is requested for the same challengeCode. If
     * the write throws, the URL call never runs. The result is null when the service returns no
     * URL.
     */
    suspend fun verifyAndGetUrlAuthCode(
        entity: SocialMediaAuthChallengeCode
    ): String? = withRepositoryContext {
        socialMediaClient.createOrUpdateSocialMediaAuthCode(entity)
        apiClient.replyCentralService.getSocialMediaAuthUrl(entity.challengeCode)
    }

    suspend fun createActivityFeed(
        activityFeed: ReviewActivityFeed
    ) {
        withRepositoryContext {
            pgReviewClient.createActivityFeed(activityFeed)
        }
    }

    suspend fun getSocialMediaConfigStore(
        storeId: Int
    ): SocialMediaConfigStore? = withRepositoryContext {
        socialMediaClient.getSocialMediaConfigStoreBy(storeId)
    }

    suspend fun trainStoreReviews(trainingRequest: AcTrainingAiRequest): AcTrainingAiResponse =
        withRepositoryContext {
            apiClient.replyCentralService.trainStoreReviews(trainingRequest)
        }

    /**
     * Reconciles the stored assignment list with selectedIds. For example, current [a, b] and
     * selected [b, c] removes a, adds c and leaves b untouched. All removals run concurrently and
     * finish before any addition starts. Only the additions' results are returned, so the list is
     * empty when nothing new is assigned. A new id repeated in selectedIds gets one add call per
     * occurrence.
     */
    suspend fun assignReviewStores(
        storeId: Int,
        selectedIds: List<String>
    ): List<Unit> = withRepositoryContext {
        val currentList = pgReviewClient.getSelectedReviewsIdsStore(storeId)

        val toDelete = currentList.filter { it !in selectedIds.toSet() }
        val toCreate = selectedIds.filter { it !in currentList }
        toDelete.map { async { pgReviewClient.removeReviewStore(storeId, it) } }.awaitAll()

        toCreate.map { async { pgReviewClient.addReviewStore(storeId, it) } }.awaitAll()
    }

    suspend fun getAssignedReviewsStore(storeId: Int): List<String> = withRepositoryContext {
        pgReviewClient.getSelectedReviewsIdsStore(storeId)
    }

    suspend fun requestGoogleAccountConnection(
        accountName: String,
        accountEmail: String,
        accountPhoneNumber: String,
        storeId: Int,
        userId: String
    ) {
        withRepositoryContext {
            apiClient.replyCentralService.requestGoogleAccountConnection(
                accountName = accountName,
                accountEmail = accountEmail,
                accountPhoneNumber = accountPhoneNumber,
                storeId = storeId,
                userId = userId
            )
        }
    }

    suspend fun scheduleReview(reviewId: String, reply: String) {
        withRepositoryContext {
        }
    }

    /**
     * Accepts a path only while no file is claimed; later calls are silently ignored until
     * removeFilePath runs.
     */
    suspend fun setFilePath(value: String) {
        withRepositoryContext {
            if (usingFileFlow.value == false) {
                _filePathFlow.value = value
                _usingFileFlow.value = true
            }
        }
    }

    /**
     * Clears the path and the claim flag together, so the next setFilePath call is accepted.
     */
    suspend fun removeFilePath() {
        withRepositoryContext {
            _filePathFlow.value = ""
            _usingFileFlow.value = false
        }
    }

    /**
     * Sends the rows for server-side validation and returns the users list from the response;
     * storing the rows is left to uploadCustomerCsv.
     */
    suspend fun validateCustomersCsv(
        storeId: Int,
        rowsData: List<CsvUser.NewCsvUser>
    ): List<CsvUser.NewCsvUser> = withRepositoryContext {
        apiClient.replyCentralService.validateCustomersCsv(
            storeId = storeId,
            rowsData = rowsData
        ).users
    }

    suspend fun uploadCustomerCsv(
        storeId: Int,
        rowsData: List<CsvUser.NewCsvUser>
    ): List<CsvUser.RegisteredCsvUser> = withRepositoryContext {
        apiClient.replyCentralService.uploadCustomersCsv(
            storeId = storeId,
            rowsData = rowsData
        )
    }

    suspend fun getReviewStoreConfigNotifications(
        storeId: Int
    ): ReviewStoreConfigNotifications = withRepositoryContext {
        apiClient.replyCentralService.getReviewStoreConfigNotifications(storeId)
    }

    suspend fun getReviewOrganizationConfig(organizationId: Int): ReviewOrganizationConfig =
        withRepositoryContext {
            pgReviewClient.getConfigOrganization(organizationId)
        }

    suspend fun updateReviewWebsiteConfig(config: ReviewWebsiteConfig): String =
        withRepositoryContext {
            pgReviewClient.updateStoreReviewWebsiteConfig(config)
        }

    suspend fun updateReviewEmailConfig(config: ReviewEmailConfig): String =
        withRepositoryContext {
            pgReviewClient.updateStoreReviewEmailConfig(config)
        }

    suspend fun updateReviewSmsConfig(config: ReviewSmsConfig): String = withRepositoryContext {
        pgReviewClient.updateStoreReviewSmsConfig(config)
    }

    /**
     * emailConfigId, smsConfigId and websiteConfigId must all be non-null, or the non-null
     * assertions throw before the client is called. allowEmail and allowSms are renamed into the
     * client's notification flags, and the Int the client returns is passed back to the caller.
     */
    suspend fun updateStoreConfigNotification(storeConfig: ReviewStoreConfigNotifications): Int =
        withRepositoryContext {
            pgReviewClient.createOrUpdateStoreConfigNotifications(
                storeId = storeConfig.storeId,
                allowEmailNotifications = storeConfig.allowEmail,
                allowSmsNotifications = storeConfig.allowSms,
                emailConfigId = storeConfig.emailConfigId!!,
                smsConfigId = storeConfig.smsConfigId!!,
                websiteConfigId = storeConfig.websiteConfigId!!,
                recipientClientsLimit = storeConfig.recipientClientsLimit,
                delayReviewRequestTime = storeConfig.delayReviewRequestTime
            )
        }

    /**
     * The status is fixed to PUBLISHED, so other recipient statuses are never returned. offset
     * maps to skip, and a null ticketList or textFilter is passed through as null.
     */
    suspend fun getReviewsRecipientClient(
        startDate: Instant,
        endDate: Instant,
        offset: Int,
        limit: Int,
        ticketList: List<ReviewRecipientOriginLocationTypes>? = null,
        textFilter: String? = null
    ): List<ReviewRecipientClient> = withRepositoryContext {
        pgReviewClient.getReviewRecipientClientByFilter(
            fromDate = startDate,
            toDate = endDate,
            textFilter = textFilter,
            skip = offset,
            limit = limit,
            status = ReviewSentRecipientClientStatus.PUBLISHED,
            ticketList = ticketList
        )
    }

    suspend fun getAvailableImportContact(storeId: Int): StoreAvailableRecipientResponse =
        withRepositoryContext {
            apiClient.replyCentralService.getAvailableRecipientClients(storeId)
        }

    /**
     * This overload, with a pageId, reads analytics from the review client directly.
     */
    suspend fun getReviewAnalytics(
        storeId: Int,
        pageId: String,
        from: Instant,
        to: Instant
    ): ReviewAnalytic =
        withRepositoryContext {
            pgReviewClient.getReviewAnalytics(
                storeId = storeId,
                pageId = pageId,
                from = from,
                to = to
            )
        }

    /**
     * This overload, without a pageId, asks the reply-central service instead of the review
     * client.
     */
    suspend fun getReviewAnalytics(
        storeId: Int,
        from: Instant,
        to: Instant
    ): ReviewAnalytic =
        withRepositoryContext {
            apiClient.replyCentralService.getReviewAnalytics(
                storeId = storeId,
                from = from,
                to = to
            )
        }

    /**
     * Returns null when the social-media client finds no page; unlike getReviewInfoStore, it does
     * not throw.
     */
    suspend fun getSocialMediaPage(pageId: String): SocialMediaPage? = withRepositoryContext {
        socialMediaClient.getSocialMediaPage(pageId)
    }
}
