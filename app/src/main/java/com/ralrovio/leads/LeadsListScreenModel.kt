package com.ralrovio.leads

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.leads.LeadStatuses
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.getDateFilter
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.leads.repository.LeadsRepository
import com.ralrovio.leads.repository.LeadsResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

/** Whose leads a leads module shows. */
enum class LeadsView {
    /** The leads a store referred to repair stores. */
    BOOST_STORE,

    /** The leads a repair store received. */
    REPAIR_STORE,

    /** The leads of every store of the organization. */
    MANAGER,
}

/**
 * The [view]'s leads, filtered by search text, statuses, period and (manager) stores, loaded a
 * page at a time.
 */
class LeadsListScreenModel(
    val view: LeadsView,
    store: Store,
    private val leadsRepository: LeadsRepository,
) : StateScreenModel<LeadsListScreenModel.State>(State(store)) {

    data class State(
        val store: Store,
        val query: String = "",
        val statuses: List<LeadStatuses> = emptyList(),
        val dateFilter: DateFilter = SearchFilters.LAST_THIRTY_DAYS.getDateFilter(),
        /** Manager: the organization's stores to choose from, and the chosen ones (none = all). */
        val leadStores: List<Store> = emptyList(),
        val selectedStores: List<Int> = emptyList(),
        val leads: List<Lead> = emptyList(),
        val allowFetchMore: Boolean = false,
        val loading: Boolean = false,
    )

    sealed interface Events {
        data class Notification(val title: String, val message: String, val type: NotificationType) : Events
    }

    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    private var fetchJob: Job? = null

    /** Loads the first page (and the manager's stores). */
    fun onStart() {
        if (view == LeadsView.MANAGER && state.value.leadStores.isEmpty()) {
            launchDefault(screenModelScope) {
                val stores = leadsRepository.getLeadStores(state.value.store.organizationId, "")
                mutableState.update { it.copy(leadStores = stores) }
            }
        }
        onRefresh()
    }

    fun onSearch(query: String) = reload { it.copy(query = query) }

    fun onStatuses(statuses: List<LeadStatuses>) = reload { it.copy(statuses = statuses) }

    fun onDateFilter(dateFilter: DateFilter) = reload { it.copy(dateFilter = dateFilter) }

    fun onLeadStores(storeIds: List<Int>) = reload { it.copy(selectedStores = storeIds) }

    /** Starts the list over with the same filters (a lead may have come in). */
    fun onRefresh() = reload { it }

    fun onFetchMore() {
        val state = state.value
        if (state.loading || !state.allowFetchMore) return
        mutableState.update { it.copy(loading = true) }
        fetchJob = launchDefault(screenModelScope) { fetchPage() }
    }

    private fun reload(change: (State) -> State) {
        fetchJob?.cancel()
        mutableState.update { change(it).copy(leads = emptyList(), allowFetchMore = false, loading = true) }
        fetchJob = launchDefault(screenModelScope) { fetchPage() }
    }

    private suspend fun fetchPage() {
        val s = state.value
        // A named period is measured from now, so a refresh also finds the leads that came in since.
        val period = if (s.dateFilter.id == SearchFilters.DATE_RANGE) s.dateFilter else s.dateFilter.id.getDateFilter()
        val from = period.startDate
        val to = period.endDate
        val result = when (view) {
            LeadsView.BOOST_STORE -> leadsRepository.getLeads(s.store.id, s.query, s.statuses, from, to, s.leads.size)
            LeadsView.REPAIR_STORE -> leadsRepository.getLeadsRepairStore(s.store.id, s.query, s.statuses, from, to, s.leads.size)
            LeadsView.MANAGER -> leadsRepository.getLeadsManager(
                s.store.organizationId, s.query, s.selectedStores, s.statuses, from, to, s.leads.size
            )
        }
        when (result) {
            is LeadsResult.Success -> mutableState.update {
                it.copy(
                    loading = false,
                    leads = it.leads + result.leads,
                    allowFetchMore = result.leads.size == LeadsRepository.PAGE_SIZE
                )
            }
            is LeadsResult.Error -> {
                mutableState.update { it.copy(loading = false) }
                eventsMutableFlow.emit(
                    Events.Notification(MR.strings.unexpected_error.localized(), result.data?.message ?: "", NotificationType.ERROR)
                )
            }
        }
    }
}
