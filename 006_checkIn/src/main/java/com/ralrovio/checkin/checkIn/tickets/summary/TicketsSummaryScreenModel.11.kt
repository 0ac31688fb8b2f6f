package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.coroutines.launchDefault
import dev.icerock.moko.resources.desc.localized
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository,
    initialState: State,
) : StateScreenModel<TicketsSummaryScreenModel.State>(
    initialState
) {

    /**
     * With no replay or buffer, an event emitted while nothing is collecting is dropped, and emit
     * waits for any active collectors.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    fun handleCheckinsDropdown(show: Boolean) {
        // The fetch is not awaited, so the dropdown opens at once and its list fills in later.
        if (show) {
            screenModelScope.launchDefault {
                fetchCheckinsData()
            }
        }
        mutableState.update {
            it.copy(showCheckinsDropdown = show)
        }
    }

    suspend fun getCheckinsByTicket(query: String) = coroutineScope {
        // A new query restarts the search from the first page
        mutableState.update {
            it.copy(
                searchCheckinOffset = 0,
                searchCheckinQuery = query,
                hasMoreSearchCheckins = true,
                searchCheckins = emptyList(),
            )
        }
        fetchCheckinsData()
        // This is read after the fetch finishes, so it holds the first page for the new query.
        state.value.searchCheckins
    }

    suspend fun fetchCheckinsData() = coroutineScope {
        val list = checkinsRepository.searchAllCheckinsByTicket(
            query = state.value.searchCheckinQuery,
            ticket = state.value.ticket.id,
            store = state.value.store.id,
            limit = state.value.checkinsLimit,
            offset = state.value.searchCheckinOffset,
        )
        if (list.isNotEmpty()) {
            // If every returned item is already listed, state is left unchanged.
            if (!state.value.searchCheckins.containsAll(list)) {
                // Where ids repeat, the entry already in the list is kept.
                val newItems = (state.value.searchCheckins + list).distinctBy { it.id }
                mutableState.update {
                    it.copy(
                        searchCheckins = newItems,
                        checkinsOffset = state.value.checkinsOffset + list.size
                    )
                }
            }
            true
        } else {
            mutableState.update {
                it.copy(hasMoreSearchCheckins = false)
            }
            // An empty page means the end of the results. A non-empty page returns true.
            false
        }
    }

    fun handleInventoryItemLink(checkinId: Int?, inventoryItem: TicketInventoryItem) {
        screenModelScope.launchDefault {
            try {
                checkinsRepository.createOrUpdateInventoryItem(
                    inventoryItem.copy(
                        checkinId = checkinId
                    )
                )
                refreshTicketInventoryItems()
                // The dropdown closes only after the save and refresh succeed. On failure it stays
                // open.
                handleCheckinsDropdown(show = false)
            } catch (e: Exception) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.notifications_unexpected_error_occurred.localized(),
                        message = "",
                        type = NotificationType.ERROR,
                    )
                )
            }
        }
    }


}
