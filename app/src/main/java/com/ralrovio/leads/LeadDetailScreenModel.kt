/*
 * Loads the lead, runs the two notify actions and runs the nearest store search for
 * LeadDetailScreen. Everything is kept in one State, and outcomes are reported as Notification
 * events. The search fields start from the signed-in store's postal code and country code. Both
 * notify actions go through send, which lets only one request run at a time and turns a false
 * result into a generic error.
 */
package com.ralrovio.leads

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.leads.NearestStore
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.leads.repository.LeadResult
import com.ralrovio.leads.repository.LeadsRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

/**
 * One lead: its customer, device and repair store. A repair store (and the manager) can send the
 * customer the lead's details; a referring store (and the manager) can look for the stores nearest
 * to a zip code and tell one of them about the lead.
 */
class LeadDetailScreenModel(
    val leadId: Int,
    val view: LeadsView,
    store: Store,
    private val leadsRepository: LeadsRepository,
) : StateScreenModel<LeadDetailScreenModel.State>(
    State(zipCode = store.postalCode, country = store.country?.code.orEmpty())
) {

    /**
     * loading starts true, so the first frame shows the spinner before onLoad runs.
     */
    data class State(
        val lead: Lead? = null,
        val loading: Boolean = true,
        val sending: Boolean = false,
        val zipCode: String = "",
        val country: String = "",
        /** Null until a search ran. */
        val nearestStores: List<NearestStore>? = null,
        val searching: Boolean = false,
    ) {
        /**
         * isNotBlank refuses whitespace-only input, and the search trims what it sends.
         */
        val canFindStores: Boolean get() = zipCode.isNotBlank() && country.isNotBlank() && !searching
    }

    sealed interface Events {
        data class Notification(val title: String, val message: String, val type: NotificationType) : Events
    }

    /**
     * These depend only on view, so they never change for a given screen model.
     */
    val allowNotifyCustomer: Boolean get() = view != LeadsView.BOOST_STORE
    val allowNotifyStore: Boolean get() = view != LeadsView.REPAIR_STORE

    /**
     * With no replay, an event emitted while the screen is not collecting is lost.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    fun onLoad() {
        mutableState.update { it.copy(loading = true) }
        launchDefault(screenModelScope) {
            when (val result = leadsRepository.getLead(leadId)) {
                is LeadResult.Success -> mutableState.update { it.copy(loading = false, lead = result.lead) }
                is LeadResult.Error -> {
                    mutableState.update { it.copy(loading = false) }
                    // The message is the error's own message from result.data, or empty when none
                    // is given.
                    notify(MR.strings.unexpected_error.localized(), result.data?.message ?: "", NotificationType.ERROR)
                }
            }
        }
    }

    fun onNotifyCustomer() = send("The customer was notified") { leadsRepository.notifyLeadCustomer(leadId) }

    /**
     * The success text names the notified store.
     */
    fun onNotifyStore(store: Store) = send("${store.name} was notified") { leadsRepository.notifyLeadStore(leadId, store.id) }

    fun onZipCode(zipCode: String) = mutableState.update { it.copy(zipCode = zipCode) }

    fun onCountry(country: String) = mutableState.update { it.copy(country = country) }

    fun onFindNearestStores() {
        val state = state.value
        // The snapshot taken here is what gets sent, so edits made during the search don't change
        // the request.
        if (!state.canFindStores) return
        mutableState.update { it.copy(searching = true) }
        launchDefault(screenModelScope) {
            val stores = leadsRepository.findNearStores(state.zipCode.trim(), state.country.trim())
            // The result replaces any earlier list, and searching is cleared in the same update.
            mutableState.update { it.copy(searching = false, nearestStores = stores) }
        }
    }

    private fun send(done: String, call: suspend () -> Boolean) {
        // One flag guards both notify actions, so a second click while one runs is ignored.
        if (state.value.sending) return
        mutableState.update { it.copy(sending = true) }
        launchDefault(screenModelScope) {
            val sent = call()
            // sending is cleared before notifying, so the buttons come back even while the
            // notification is still being delivered.
            mutableState.update { it.copy(sending = false) }
            if (sent) notify(MR.strings.done.localized(), done, NotificationType.SUCCESS)
            else notify(MR.strings.unexpected_error.localized(), MR.strings.notifications_unexpected_error_occurred.localized(), NotificationType.ERROR)
        }
    }

    private suspend fun notify(title: String, message: String, type: NotificationType) =
        eventsMutableFlow.emit(Events.Notification(title, message, type))
}
