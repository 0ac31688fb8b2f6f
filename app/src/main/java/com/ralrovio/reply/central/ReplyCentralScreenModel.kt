package com.ralrovio.reply.central

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.review.ReviewActivityFeed
import com.adcentral.client.model.review.ReviewAnalytic
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewEmailConfig
import com.adcentral.client.model.review.ReviewFilters
import com.adcentral.client.model.review.ReviewRecipientClient
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewReviewTypes
import com.adcentral.client.model.review.ReviewSmsConfig
import com.adcentral.client.model.review.ReviewStoreConfigNotifications
import com.adcentral.client.model.review.ReviewStoreReview
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.adcentral.client.model.socialMedia.SocialMediaAuthChallengeCode
import com.adcentral.client.model.socialMedia.SocialMediaCheckInStatus
import com.adcentral.client.model.socialMedia.SocialMediaPage
import com.adcentral.client.model.socialMedia.SocialMediaPageStatus
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.importCsv
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.replycentral.ReviewTypeFilter
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import com.ralrovio.checkin.server.model.review.AcTrainingAiResponse
import com.ralrovio.checkin.server.model.review.AcTrainingReviewType
import com.ralrovio.checkin.server.model.review.AcTrainingReviews
import com.ralrovio.checkin.server.model.review.CsvUser
import com.ralrovio.checkin.server.model.review.ReviewAiRequest
import com.ralrovio.checkin.server.model.review.StoreAvailableRecipientResponse
import com.ralrovio.checkin.server.model.review.TrainingStoreReviewDto
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import java.util.UUID
import kotlin.time.Duration.Companion.days

/**
 * Reviews AI of one store: connecting the review account and choosing its page, the AI set-up
 * (training answers), the store's reviews with their replies, the review-request settings and
 * recipients (with CSV upload), and the analytics of a period.
 */
class ReplyCentralScreenModel(
    private val store: Store,
    private val user: User,
    private val repository: ReplyCentralRepository,
    private val checkInRepository: CheckInRepository,
) : StateScreenModel<ReplyCentralScreenModel.State>(State()) {

    enum class Tab { REVIEWS, REQUESTS, ANALYTICS }

    data class State(
        val loading: Boolean = true,
        val status: SocialMediaCheckInStatus? = null,
        val page: SocialMediaPage? = null,
        /** The account's pages while one is chosen. */
        val pages: List<SocialMediaPage> = emptyList(),
        /** Answers proposed by the AI during the set-up; the chosen ones train it. */
        val training: List<TrainingStoreReviewDto> = emptyList(),
        val tab: Tab = Tab.REVIEWS,
        val reviews: List<ReviewStoreReview> = emptyList(),
        val statusFilter: ReviewReviewStatus? = null,
        val typeFilter: ReviewTypeFilter = ReviewTypeFilter.ALL,
        val ratingFilter: Int? = null,
        /** Reply texts being written, by store review id. */
        val drafts: Map<String, String> = emptyMap(),
        /** Store review ids whose draft is the AI's answer as it came. */
        val aiDrafts: Set<String> = emptySet(),
        val notifications: ReviewStoreConfigNotifications? = null,
        val emailSubject: String = "",
        val emailBody: String = "",
        val smsMessage: String = "",
        val websiteUrl: String = "",
        val recipients: List<ReviewRecipientClient> = emptyList(),
        val recipientSearch: String = "",
        val available: StoreAvailableRecipientResponse? = null,
        /** Rows of an upload file as the server checked them, shown until sent or cancelled. */
        val csvRows: List<CsvUser.NewCsvUser> = emptyList(),
        val analyticsDays: Int = 30,
        val analytics: ReviewAnalytic? = null,
    ) {
        /** Review id -> ticket uuid of the review request it answered. */
        val tickets: Map<String, String>
            get() = recipients.mapNotNull { r -> r.reviewId?.let { id -> r.ticketUuid?.let { id to it } } }.toMap()
        val uploadableRows: List<CsvUser.NewCsvUser>
            get() = csvRows.filter { it.isNameValid && it.isEmailValid && it.isPhoneValid && !it.exceedLimit }
    }

    sealed interface Events {
        data class Notification(val title: String, val message: String, val type: NotificationType) : Events
        data class OpenUrl(val url: String) : Events
        data class OpenTicket(val ticket: CheckInTicket) : Events
    }

    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    /** Runs [block], telling the user when it fails. */
    private fun perform(block: suspend () -> Unit) = launchDefault(screenModelScope) {
        try {
            block()
        } catch (e: Exception) {
            mutableState.update { it.copy(loading = false) }
            notify(MR.strings.unexpected_error.localized(), e.message.orEmpty(), NotificationType.ERROR)
        }
    }

    private suspend fun notify(title: String, message: String, type: NotificationType = NotificationType.SUCCESS) =
        eventsMutableFlow.emit(Events.Notification(title, message, type))

    /** Finds where the store's set-up stands and loads what that step shows. */
    fun load() = perform {
        mutableState.update { it.copy(loading = true) }
        val social = repository.getSocialMediaConfigStore(store.id)
        val status = repository.socialMediaConfigStatus(social, repository.getReviewConfigStore(store.id))
        val page = social?.pageId?.let { repository.getSocialMediaPage(it) }
        mutableState.update { it.copy(status = status, page = page) }
        when (status) {
            SocialMediaCheckInStatus.MISSING_ACCOUNT -> Unit
            SocialMediaCheckInStatus.MISSING_PAGE -> loadPages(social?.accountId.orEmpty(), null)
            SocialMediaCheckInStatus.MISSING_SETUP -> {
                val answer = repository.trainStoreReviews(AcTrainingAiRequest.Phase1(store.id))
                mutableState.update { it.copy(training = (answer as? AcTrainingAiResponse.Phase1)?.trainingStores.orEmpty()) }
            }
            SocialMediaCheckInStatus.READY_TO_REVIEWS -> {
                loadReviews()
                loadSettings()
                loadRecipients()
                loadAnalytics()
            }
        }
        mutableState.update { it.copy(loading = false) }
    }

    /** Saves a challenge code and opens the account's sign-in page; the page completes the connection. */
    fun onConnectAccount() = perform {
        val entity = SocialMediaAuthChallengeCode(store.id, UUID.randomUUID().toString())
        val url = repository.verifyAndGetUrlAuthCode(entity) ?: return@perform
        eventsMutableFlow.emit(Events.OpenUrl(url))
        // The page completes the connection in the browser: watch for it for up to ten minutes.
        repeat(200) {
            delay(3_000)
            if (repository.getSocialMediaConfigStore(store.id)?.status == SocialMediaPageStatus.CONNECTED) {
                load()
                return@perform
            }
        }
    }

    private suspend fun loadPages(accountId: String, search: String?) {
        val pages = repository.getPages(accountId = accountId, search = search?.ifBlank { null }, offset = 0)
        mutableState.update { it.copy(pages = pages) }
    }

    fun onSearchPages(search: String) = perform {
        loadPages(repository.getSocialMediaConfigStore(store.id)?.accountId.orEmpty(), search)
    }

    fun onRefreshPages() = perform {
        repository.refreshPages(store.id)
        loadPages(repository.getSocialMediaConfigStore(store.id)?.accountId.orEmpty(), null)
    }

    fun onChoosePage(page: SocialMediaPage) = perform {
        repository.updateSocialMediaPage(store.id, page.id)
        load()
    }

    fun onTrainingSelect(trainingId: String, selected: Boolean) = mutableState.update { state ->
        state.copy(training = state.training.map { if (it.trainingId == trainingId) it.copy(selected = selected) else it })
    }

    fun onTrainingEdit(trainingId: String, response: String) = mutableState.update { state ->
        state.copy(training = state.training.map { if (it.trainingId == trainingId) it.copy(response = response) else it })
    }

    /** Trains the AI with the chosen answers, which finishes the set-up. */
    fun onFinishTraining() = perform {
        val chosen = state.value.training.filter { it.selected }.map { AcTrainingReviews(it.trainingId, it.response) }
        repository.trainStoreReviews(AcTrainingAiRequest.Phase2(chosen, store.id))
        load()
    }

    fun onTab(tab: Tab) = mutableState.update { it.copy(tab = tab) }

    fun onFilter(status: ReviewReviewStatus?, type: ReviewTypeFilter, rating: Int?) {
        mutableState.update { it.copy(statusFilter = status, typeFilter = type, ratingFilter = rating) }
        perform { loadReviews() }
    }

    private suspend fun loadReviews() {
        val state = state.value
        val reviews = repository.getAllReviews(
            ReviewFilters(
                storeIds = listOf(store.id),
                statuses = listOfNotNull(state.statusFilter),
                types = when (state.typeFilter) {
                    ReviewTypeFilter.ALL -> null
                    ReviewTypeFilter.GOOGLE -> listOf(ReviewReviewTypes.SOCIAL_MEDIA)
                    ReviewTypeFilter.INTERNAL -> listOf(ReviewReviewTypes.INTERNAL)
                },
                ratings = state.ratingFilter?.let { listOf(it) },
                limit = 200,
            )
        )
        mutableState.update { it.copy(reviews = reviews) }
    }

    /** Fetches the reviews the page has now and shows them, with the analytics they make. */
    fun onRefreshReviews() = perform {
        repository.refreshReviews(store.id)
        loadReviews()
        loadAnalytics()
    }

    fun onDraftChange(review: ReviewStoreReview, text: String) = mutableState.update {
        it.copy(drafts = it.drafts + (review.id to text), aiDrafts = it.aiDrafts - review.id)
    }

    /** Asks the AI for an answer to [review], improved by [hint] when given, and puts it in the draft. */
    fun onSuggestAnswer(review: ReviewStoreReview, hint: String? = null) = perform {
        val answer = repository.trainStoreReviews(
            AcTrainingAiRequest.Phase3(listOf(ReviewAiRequest(hint, review.reviewId)), AcTrainingReviewType.SOCIAL_MEDIA, store.id)
        )
        val text = (answer as? AcTrainingAiResponse.Phase3)?.responses?.firstOrNull()?.response ?: return@perform
        mutableState.update { it.copy(drafts = it.drafts + (review.id to text), aiDrafts = it.aiDrafts + review.id) }
    }

    /** Publishes the draft (or the AI's waiting answer) as the reply. */
    fun onReply(shown: ReviewStoreReview) {
        val state = state.value
        val review = state.reviews.firstOrNull { it.id == shown.id } ?: shown
        val text = state.drafts[review.id] ?: review.draftReply
        if (text.isNullOrBlank()) return
        val byAi = review.id in state.aiDrafts || (review.id !in state.drafts && review.status == ReviewReviewStatus.WAITING_FOR_APPROVAL)
        update(review, ReviewReviewStatus.REPLIED, text, if (byAi) ReviewAnsweredBy.AI else ReviewAnsweredBy.USER)
    }

    /** Keeps the draft as the AI's answer waiting for approval. */
    fun onSaveForApproval(review: ReviewStoreReview) {
        val text = state.value.drafts[review.id]?.takeIf { it.isNotBlank() } ?: return
        update(review, ReviewReviewStatus.WAITING_FOR_APPROVAL, text, ReviewAnsweredBy.AI)
    }

    fun onDiscard(review: ReviewStoreReview) = update(review, ReviewReviewStatus.DISCARDED, null, ReviewAnsweredBy.USER)

    private fun update(review: ReviewStoreReview, status: ReviewReviewStatus, message: String?, answeredBy: ReviewAnsweredBy) = perform {
        val updated = repository.updateStoreReview(store.id, review.reviewId, status, message, user.id, answeredBy)
        repository.createActivityFeed(ReviewActivityFeed(storeId = store.id, reviewId = review.reviewId, userId = user.id, action = status.name))
        mutableState.update { state ->
            state.copy(
                reviews = state.reviews.map { if (it.id == review.id) updated else it },
                drafts = state.drafts - review.id,
                aiDrafts = state.aiDrafts - review.id,
            )
        }
    }

    /** Opens the ticket whose review request [review] answered. */
    fun onOpenTicket(review: ReviewStoreReview) = perform {
        val uuid = state.value.tickets[review.reviewId] ?: return@perform
        eventsMutableFlow.emit(Events.OpenTicket(checkInRepository.getTicketByUuid(uuid)))
    }

    private suspend fun loadSettings() {
        val notifications = repository.getReviewStoreConfigNotifications(store.id)
        val available = repository.getAvailableImportContact(store.id)
        mutableState.update { it.copy(notifications = notifications, available = available) }
    }

    fun onSettingsChange(
        allowEmail: Boolean, allowSms: Boolean, limit: Int, delay: Int,
        emailSubject: String, emailBody: String, smsMessage: String, websiteUrl: String,
    ) = mutableState.update {
        it.copy(
            notifications = it.notifications?.copy(allowEmail = allowEmail, allowSms = allowSms, recipientClientsLimit = limit, delayReviewRequestTime = delay),
            emailSubject = emailSubject, emailBody = emailBody, smsMessage = smsMessage, websiteUrl = websiteUrl,
        )
    }

    /** Saves the review-request settings; a message left blank keeps the one saved before. */
    fun onSaveSettings() = perform {
        val state = state.value
        val config = state.notifications ?: return@perform
        val emailId = if (state.emailSubject.isBlank() && state.emailBody.isBlank()) config.emailConfigId
        else repository.updateReviewEmailConfig(ReviewEmailConfig(config.emailConfigId, store.id, state.emailSubject, state.emailBody))
        val smsId = if (state.smsMessage.isBlank()) config.smsConfigId
        else repository.updateReviewSmsConfig(ReviewSmsConfig(config.smsConfigId, store.id, state.smsMessage))
        val websiteId = if (state.websiteUrl.isBlank()) config.websiteConfigId
        else repository.updateReviewWebsiteConfig(ReviewWebsiteConfig(config.websiteConfigId, store.id, state.websiteUrl))
        val saved = config.copy(emailConfigId = emailId, smsConfigId = smsId, websiteConfigId = websiteId)
        repository.updateStoreConfigNotification(saved)
        mutableState.update { it.copy(notifications = saved) }
        loadSettings()
        notify(MR.strings.save.localized(), "Review request settings saved")
    }

    private suspend fun loadRecipients() {
        val recipients = repository.getReviewsRecipientClient(
            startDate = Instant.fromEpochMilliseconds(0),
            endDate = Clock.System.now(),
            offset = 0,
            limit = 500,
            textFilter = state.value.recipientSearch.ifBlank { null },
        )
        mutableState.update { it.copy(recipients = recipients) }
    }

    fun onSearchRecipients(search: String) {
        mutableState.update { it.copy(recipientSearch = search) }
        perform { loadRecipients() }
    }

    /**
     * Reads an upload file (columns first name, last name, e-mail, country code, phone, notes; a
     * first row naming them is skipped) and has the server check its rows against the monthly limit.
     */
    fun onImportFile(path: String) = perform {
        val rows = importCsv(path)?.filter { row -> row.any { it.isNotBlank() } }
            ?.dropWhile { row -> row.firstOrNull()?.trim()?.lowercase()?.contains("name") == true }
        if (rows.isNullOrEmpty()) {
            notify(MR.strings.data_import_error.localized(), MR.strings.cant_import_data.localized(), NotificationType.ERROR)
            return@perform
        }
        val users = rows.mapIndexed { index, row ->
            fun cell(i: Int) = row.getOrNull(i).orEmpty().trim()
            CsvUser.NewCsvUser(index, cell(0), cell(1), cell(2), cell(3).removePrefix("+"), cell(4), cell(5), false, false, false, false)
        }
        mutableState.update { it.copy(csvRows = repository.validateCustomersCsv(store.id, users)) }
    }

    fun onCancelUpload() = mutableState.update { it.copy(csvRows = emptyList()) }

    /** Sends review requests to the valid rows within the limit. */
    fun onUpload() = perform {
        val rows = state.value.uploadableRows
        if (rows.isEmpty()) return@perform
        val sent = repository.uploadCustomerCsv(store.id, rows)
        mutableState.update { it.copy(csvRows = emptyList()) }
        notify(MR.strings.import_successful_yes.localized(), "${sent.size} review requests sent")
        loadRecipients()
        loadSettings()
    }

    fun onAnalyticsDays(days: Int) {
        mutableState.update { it.copy(analyticsDays = days) }
        perform { loadAnalytics() }
    }

    private suspend fun loadAnalytics() {
        val to = Clock.System.now()
        val analytics = repository.getReviewAnalytics(store.id, to - state.value.analyticsDays.days, to)
        mutableState.update { it.copy(analytics = analytics) }
    }
}
