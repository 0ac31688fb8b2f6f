package com.ralrovio.reply.central

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.review.ReviewFiltersManager
import com.adcentral.client.model.review.ReviewStoreReview
import com.adcentral.client.model.review.StoreStoreReviewFilters
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

/**
 * The reviews of the organization's stores (all of them, or one store's with a star filter), and
 * which reviews each store takes as its own (assigned review sources).
 */
class ReviewManagerScreenModel(
    private val organization: Organization,
    private val user: User,
    private val repository: ReplyCentralRepository,
    private val organizationRepository: OrganizationRepository,
) : StateScreenModel<ReviewManagerScreenModel.State>(State()) {

    data class State(
        val stores: List<Store> = emptyList(),
        /** The store whose reviews are shown; null for every store. */
        val store: Store? = null,
        val search: String = "",
        val rating: Int? = null,
        val reviews: List<ReviewStoreReview> = emptyList(),
        val total: Int = 0,
        val loading: Boolean = false,
        /** The store reviews are being assigned to, and the review ids it has. */
        val assignStore: Store? = null,
        val assigned: Set<String> = emptySet(),
    ) {
        val allowFetchMore: Boolean get() = reviews.size < total
    }

    sealed interface Events {
        data class Notification(val title: String, val message: String, val type: NotificationType) : Events
    }

    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    private var fetchJob: Job? = null

    private fun perform(block: suspend () -> Unit) = launchDefault(screenModelScope) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            mutableState.update { it.copy(loading = false) }
            eventsMutableFlow.emit(Events.Notification(MR.strings.unexpected_error.localized(), e.message.orEmpty(), NotificationType.ERROR))
        }
    }

    fun load() = perform {
        mutableState.update { it.copy(stores = organizationRepository.getStores(user.id).filter { s -> s.organizationId == organization.id }) }
        restart()
    }

    fun onStore(store: Store?) {
        mutableState.update { it.copy(store = store) }
        restart()
    }

    fun onSearch(search: String) {
        mutableState.update { it.copy(search = search) }
        restart()
    }

    fun onRating(rating: Int?) {
        mutableState.update { it.copy(rating = rating) }
        restart()
    }

    private fun restart() {
        fetchJob?.cancel()
        mutableState.update { it.copy(reviews = emptyList(), total = 0) }
        fetchJob = perform { fetchPage() }
    }

    fun onFetchMore() {
        val state = state.value
        if (state.loading || !state.allowFetchMore || fetchJob?.isActive == true) return
        fetchJob = perform { fetchPage() }
    }

    /** One store's reviews go through the manager filters (stars); all stores' through the search. */
    private suspend fun fetchPage() {
        val state = state.value
        mutableState.update { it.copy(loading = true) }
        val store = state.store
        if (store != null) {
            val page = repository.getAllReviewsManager(
                ReviewFiltersManager(storeId = store.id, ratings = state.rating?.let { listOf(it) }, offset = state.reviews.size, limit = PAGE)
            )
            mutableState.update {
                it.copy(loading = false, reviews = it.reviews + page, total = it.reviews.size + page.size + if (page.size == PAGE) 1 else 0)
            }
        } else {
            val info = repository.getStoreStoreReviews(
                StoreStoreReviewFilters(organizationId = organization.id, search = state.search.ifBlank { null }, skip = state.reviews.size, limit = PAGE)
            )
            mutableState.update { it.copy(loading = false, reviews = it.reviews + info.reviews, total = info.total) }
        }
    }

    /** Starts assigning reviews to [store] from the ones it has now. */
    fun onAssignStore(store: Store?) = perform {
        val assigned = store?.let { repository.getAssignedReviewsStore(it.id).toSet() }.orEmpty()
        mutableState.update { it.copy(assignStore = store, assigned = assigned) }
    }

    fun onToggleAssigned(reviewId: String, assigned: Boolean) = mutableState.update {
        it.copy(assigned = if (assigned) it.assigned + reviewId else it.assigned - reviewId)
    }

    fun onSaveAssigned() = perform {
        val state = state.value
        val store = state.assignStore ?: return@perform
        repository.assignReviewStores(store.id, state.assigned.toList())
        eventsMutableFlow.emit(Events.Notification(MR.strings.save.localized(), "Reviews assigned to ${store.name}", NotificationType.SUCCESS))
        onAssignStore(store)
    }

    private companion object {
        const val PAGE = 50
    }
}
