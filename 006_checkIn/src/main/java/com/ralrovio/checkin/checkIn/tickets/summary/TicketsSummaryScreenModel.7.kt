package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.internal.StabilityInferred
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.device.DeviceTestTypes
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

@StabilityInferred(parameters = 0)
class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository,
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, and emit
     * suspends until every current collector takes it.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    // Reloads all inventory items of the current ticket page by page until a short page comes back.
    private suspend fun refreshTicketInventoryItems() = coroutineScope {
        val ticket = state.value.ticket

        var offset = 0
        var limit = 10
        var hasMore = true
        while (hasMore) {
            val results = checkinsRepository.getInventoryItemsByTicket(
                ticket.id,
                offset = offset,
                limit = 20,
            )
            // Offset zero starts a fresh list, so a refresh replaces stale items instead of
            // appending to them.
            val newItems = when (offset) {
                0 -> results
                else -> state.value.ticketInventoryItems + results
            }
            mutableState.update { it.copy(ticketInventoryItems = newItems) }
            if (results.size < limit) {
                hasMore = false
            }
            // Advancing by the returned count, not the requested size, keeps the next request
            // contiguous with what arrived.
            offset += results.size
        }

        // Totals and the print button are recomputed once, after every page has loaded.
        getTicketTotals()
        handlePrintButton()
    }

    suspend fun fetchTicketInventoryItems(ticketId: Int) = coroutineScope {
        val results = checkinsRepository.getInventoryItemsByTicket(
            ticketId,
            offset = state.value.ticketInventoryOffset,
            limit = state.value.ticketInventoryLimit,
        )

        // An empty page leaves the items, offset, totals and print button untouched.
        if (results.isNotEmpty()) {
            val itemsUpdated =
                state.value.ticketInventoryItems
                    .plus(results)
                    .distinctBy { it.id }
            mutableState.update {
                it.copy(
                    ticketInventoryItems = itemsUpdated,
                    ticketInventoryOffset = state.value.ticketInventoryOffset + results.size,
                )
            }

            getTicketTotals()
            handlePrintButton()
        }
    }

    suspend fun fetchTicketTransactionItems(ticketId: Int) = coroutineScope {
        val results = checkinsRepository.getTransactionItemsByTicket(
            ticketId,
            offset = state.value.ticketTransactionOffset,
            limit = state.value.ticketTransactionLimit,
        )

        if (results.isNotEmpty()) {
            val itemsUpdated =
                state.value.ticketTransactionItems
                    .plus(results)
                    .distinctBy { it.id }
            mutableState.update {
                it.copy(
                    ticketTransactionItems = itemsUpdated,
                    ticketTransactionOffset =
                        state.value.ticketTransactionOffset +
                            results.size,
                )
            }
        }
    }

    fun onBack() {
        launchDefault(scope = screenModelScope) { eventsMutableFlow.emit(Events.OnBack) }
    }

    fun onUpdateImei(testId: Int?, imei: String, type: DeviceTestTypes?, checkin: CheckIn) {
        launchDefault(scope = screenModelScope) {
            onUpdateImeiAction(testId, type, this@TicketsSummaryScreenModel, imei, checkin)
        }
    }
}
