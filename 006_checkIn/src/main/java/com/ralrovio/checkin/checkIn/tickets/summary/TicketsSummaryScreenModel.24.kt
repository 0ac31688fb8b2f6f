package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.coroutines.launchDefault
import java.awt.Desktop
import java.net.URI
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository,
    initialState: State,
) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {

    /**
     * With no replay or buffer, emit suspends until current collectors take the event, and an
     * event sent while nothing collects is dropped.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    fun onBrowseTicketStatus() {
        screenModelScope.launchDefault {
            Desktop.getDesktop().browse(URI(checkinsRepository.getTicketStatusUrl(state.value.ticket.uuid)))
        }
    }

    fun showInvalidTaxNotification() {
        screenModelScope.launchDefault {
            eventsMutableFlow.emit(
                Events.Notification(
                    MR.strings.tax_not_valid.localized(),
                    MR.strings.tax_suggestion.localized(),
                    NotificationType.ERROR,
                ),
            )
        }
    }

    // Pages through the results until a page shorter than the limit comes back.
    private suspend fun getAllCheckinRepairs(checkinId: Int): List<TicketInventoryItem> = coroutineScope {
        val repairs: MutableList<TicketInventoryItem> = arrayListOf()

        var offset = 0
        val limit = 50
        do {
            val response = checkinsRepository.getCheckinRepairs(
                checkinId = checkinId,
                offset = offset,
                limit = limit,
            )
            repairs.addAll(response)
            // Advancing by the count actually returned keeps offsets contiguous. 120 items arrive
            // as pages of 50, 50 and 20, and a total of exactly 100 takes a third call that
            // returns nothing.
            offset += response.size
        } while (response.size >= limit)

        repairs
    }

    /**
     * This uses the same 50-item paging as the check-in repairs, keyed by the current ticket id.
     */
    private suspend fun getAllTicketRepairs(): List<TicketInventoryItem> = coroutineScope {
        val repairs = arrayListOf<TicketInventoryItem>()

        var offset = 0
        val limit = 50
        do {
            val response = checkinsRepository.getTicketRepairs(
                ticketId = state.value.ticket.id,
                offset = offset,
                limit = limit,
            )
            repairs.addAll(response)
            offset += response.size
        } while (response.size >= limit)

        repairs
    }

    /**
     * This collects every check-in of the current ticket with the same 50-item paging.
     */
    private suspend fun getAllTicketCheckins(): List<CheckIn> = coroutineScope {
        val checkins: MutableList<CheckIn> = arrayListOf()

        var offset = 0
        val limit = 50
        do {
            val response = checkinsRepository.getTicketCheckins(
                ticketId = state.value.ticket.id,
                offset = offset,
                limit = limit,
            )
            checkins.addAll(response)
            offset += response.size
        } while (response.size >= limit)

        checkins
    }

    private fun fetchHashtagsData(step: Int) {
        screenModelScope.launchDefault {
            // Pages are zero-based, so step 2 with a limit of 20 asks for items 40 to 59.
            val hashtags = checkinsRepository.getTicketHashtags(
                ticketId = state.value.ticket.id,
                offset = step * state.value.hashtagsLimit,
                limit = state.value.hashtagsLimit,
            )
            // An empty page keeps the shown hashtags and page number and only stops further
            // loading.
            if (hashtags.isNotEmpty()) {
                mutableState.update {
                    // This replaces the list rather than appending to it. A full page leaves
                    // loading open, so the next request may come back empty.
                    it.copy(
                        hashtags = hashtags,
                        canLoadMore = hashtags.size >= state.value.hashtagsLimit,
                        currentPage = step,
                    )
                }
            } else {
                mutableState.update {
                    it.copy(canLoadMore = false)
                }
            }
        }
    }
}
