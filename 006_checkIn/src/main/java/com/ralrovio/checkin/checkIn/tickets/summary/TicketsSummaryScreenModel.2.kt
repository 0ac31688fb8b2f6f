package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TicketsSummaryScreenModel(
    private val organizationRepository: OrganizationRepository,
): StateScreenModel<TicketsSummaryScreenModel.State>(
    TicketsSummaryScreenModel.State()
) {
    // Serializes customer page loads so results are appended in order
    private val customersMutex = Mutex()
    /**
     * With no replay or buffer, events emitted while nothing collects are dropped, so they suit
     * one-shot notifications only.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow: SharedFlow<Events> = eventsMutableFlow.asSharedFlow()

    private suspend fun getCustomers() {
        // Read once so the query, limit and offset all come from the same snapshot, taken after
        // any reset done before the lock was acquired.
        val state = state.value
        val input = state.customerInput.trim()
        val response = organizationRepository.getCustomers(
            state.store.id,
            input,
            state.customerLimit,
            state.customerOffset
        )
        // An empty page leaves the list as is, but loading still ends and the total is still
        // refreshed below.
        if (response.rows.isNotEmpty())
            mutableState.update {
                it.copy(
                    customers = it.customers + response.rows
                )
            }
        mutableState.update {
            it.copy(
                isLoading = false,
                customerTotal = response.totalCount
            )
        }
    }

    fun onCopyId() {
        screenModelScope.launchDefault {
            eventsMutableFlow.emit(
                Events.Notification(
                    AR.strings.copied_to_clipboard.localized(),
                    AR.strings.paste_it.localized(),
                    NotificationType.SUCCESS
                )
            )
        }
    }

    /**
     * A new query clears the list and restarts paging at offset 0, so its rows are never appended
     * to the previous query's results.
     */
    fun onSetCustomerQuery(value: String) {
        mutableState.update {
            it.copy(
                customerInput = value,
                customerLimit = 20,
                customerOffset = 0,
                customers = emptyList()
            )
        }

        screenModelScope.launchDefault {
            customersMutex.withLock {
                getCustomers()
            }
        }
    }

    fun onFetchCustomers() {
        screenModelScope.launchDefault {
            customersMutex.withLock {
                getCustomers()
            }
        }
    }

}
