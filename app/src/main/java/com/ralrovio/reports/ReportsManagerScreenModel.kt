/*
 * Loads the organization's review reports and keeps them in one state that the screen reads. Each
 * filter change (type, store choice or period) first writes the new filter into the state and then
 * calls load. Load cancels any load still running, then fetches the report, the stores'
 * social-media pages and the sentiment summary in turn, using the filters read at that moment. The
 * organization's stores and review config are fetched only while the store list is empty. A
 * failure clears the loading flag and goes out as an error notification on eventsFlow.
 */
package com.ralrovio.reports

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.reports.ReportFilters
import com.adcentral.client.model.reports.ReviewReportsType
import com.adcentral.client.model.reports.ReviewSummarySentimentRequest
import com.adcentral.client.model.reports.ReviewsReportsResponse
import com.adcentral.client.model.reports.SentimentSummaryResponse
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.review.StoreSocialMediaPageReport
import com.adcentral.client.model.review.StoreSocialMediaPageReviewFilters
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.replycentral.reports.ReportsRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlin.time.Duration.Companion.days

/**
 * Review reports of the organization, for all its stores or the chosen ones, over a period: the
 * report of the chosen type, the stores' pages with their ratings, and the sentiment summary.
 */
class ReportsManagerScreenModel(
    private val organization: Organization,
    private val user: User,
    private val reportsRepository: ReportsRepository,
    private val organizationRepository: OrganizationRepository,
) : StateScreenModel<ReportsManagerScreenModel.State>(State()) {

    /**
     * from and to default to the last 30 days, counted from the moment each State() is built, and
     * onPeriod may set either one to null.
     */
    data class State(
        val stores: List<Store> = emptyList(),
        /** Chosen store ids; empty for every store of the organization. */
        val storeIds: Set<Int> = emptySet(),
        val from: Instant? = Clock.System.now() - 30.days,
        val to: Instant? = Clock.System.now(),
        val type: ReviewReportsType = ReviewReportsType.OVERVIEW,
        val loading: Boolean = false,
        val report: ReviewsReportsResponse? = null,
        val pages: List<StoreSocialMediaPageReport> = emptyList(),
        val summary: SentimentSummaryResponse? = null,
        val config: ReviewOrganizationConfig? = null,
    )

    sealed interface Events {
        data class Notification(val title: String, val message: String, val type: NotificationType) : Events
    }

    /**
     * There is no replay and no buffer, so an event emitted while nothing collects eventsFlow is
     * dropped.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    /**
     * This job is kept so that a newer load cancels it, which lets only the latest filters'
     * results reach the state.
     */
    private var job: Job? = null

    fun load() {
        job?.cancel()
        mutableState.update { it.copy(loading = true) }
        job = launchDefault(screenModelScope) {
            try {
                // If the user has no stores in this organization, the list stays empty, so this
                // fetch repeats on every load.
                if (state.value.stores.isEmpty()) {
                    val stores = organizationRepository.getStores(user.id).filter { it.organizationId == organization.id }
                    mutableState.update { it.copy(stores = stores, config = reportsRepository.getConfigOrganization(organization.id)) }
                }
                // The state is read after the store fetch, so the summary below sees the stores
                // just loaded, and all three requests use the filters in this one snapshot.
                val state = state.value
                val storeIds = state.storeIds.toList()
                val report = reportsRepository.getReport(
                    ReportFilters(
                        organizationId = organization.id, allStores = storeIds.isEmpty(), storesIds = storeIds,
                        startDate = state.from, endDate = state.to, reportType = state.type, zone = TimeZone.currentSystemDefault(),
                    )
                )
                val pages = reportsRepository.getStoresStoreSocialMedia(
                    StoreSocialMediaPageReviewFilters(organization.id, storeIds, state.from, state.to)
                )
                // The summary request always names its stores. With nothing chosen it sends every
                // loaded store, so stores 4 and 9 with no choice give [4, 9].
                val summary = reportsRepository.getSummarySentiments(
                    ReviewSummarySentimentRequest(storeIds.ifEmpty { state.stores.map { it.id } }, state.from, state.to)
                )
                mutableState.update { it.copy(loading = false, report = report, pages = pages, summary = summary) }
            } catch (e: CancellationException) {
                // A cancelled load is rethrown untouched. The load that cancelled it has already
                // set loading and will write its own results, so no error is shown.
                throw e
            } catch (e: Exception) {
                mutableState.update { it.copy(loading = false) }
                eventsMutableFlow.emit(Events.Notification(MR.strings.unexpected_error.localized(), e.message.orEmpty(), NotificationType.ERROR))
            }
        }
    }

    fun onType(type: ReviewReportsType) {
        mutableState.update { it.copy(type = type) }
        load()
    }

    /** Adds or takes out a store; [storeId] null goes back to every store. */
    fun onToggleStore(storeId: Int?) {
        // Null clears the choice, an id already chosen is removed, and any other id is added.
        // Removing the last one, as when {3} is toggled with 3, gives the empty set, which means
        // every store again.
        mutableState.update { it.copy(storeIds = if (storeId == null) emptySet() else if (storeId in it.storeIds) it.storeIds - storeId else it.storeIds + storeId) }
        load()
    }

    fun onPeriod(from: Instant?, to: Instant?) {
        mutableState.update { it.copy(from = from, to = to) }
        load()
    }
}
