package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.core.Customer
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock

class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

    /**
     * The unbounded extra buffer means emit never suspends waiting on a slow collector.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>(extraBufferCapacity = Int.MAX_VALUE)

    fun linkCheckinActivityFeed(activityFeedId: Int, checkinId: Int? = null) {
        screenModelScope.launchDefault {
            val comment = state.value.activityFeeds
                .firstOrNull { it.id == activityFeedId }
                ?.let { it as? TicketActivityFeed.Comment }
                ?.copy(checkIn = state.value.searchCheckins.find { it.id == checkinId })

            val photo = state.value.activityFeeds
                .firstOrNull { it.id == activityFeedId }
                ?.let { it as? TicketActivityFeed.Photo }
                ?.copy(checkIn = state.value.searchCheckins.find { it.id == checkinId })

            // Only Comment and Photo entries can be relinked; an unknown id or any other subtype
            // ends here without a repository call.
            val updatedFeed = comment ?: photo ?: return@launchDefault

            val newFeed = checkinsRepository.updateTicketActivityFeed(updatedFeed)
            val activityFeeds = state
                .value
                .activityFeeds
                .map {
                    // A null repository result leaves the list unchanged; on a match only checkIn
                    // is taken from the result and other local fields are kept.
                    if (newFeed == null || it.id != newFeed.id) {
                        it
                    } else if (it is TicketActivityFeed.Photo) {
                        // The casts assume the repository returns the same subtype as the local
                        // item with that id; a different subtype throws ClassCastException.
                        it.copy(checkIn = (newFeed as TicketActivityFeed.Photo).checkIn)
                    } else if (it is TicketActivityFeed.Comment) {
                        it.copy(checkIn = (newFeed as TicketActivityFeed.Comment).checkIn)
                    } else {
                        it
                    }
                }
            mutableState.update { it.copy(activityFeeds = activityFeeds) }
        }
    }

    private suspend fun createActivityFeedCustomer(customer: Customer?, isNew: Boolean = false) {
        try {
            val notSelectedPreviously = customer == null

            // A null customer takes swappedCustomerName from state and is flagged as swapped;
            // otherwise the new name wins unless it equals the selected one.
            val name = when {
                customer == null -> state.value.swappedCustomerName
                customer.name != state.value.selectedCustomer?.name -> customer.name
                else -> state.value.selectedCustomer?.name ?: ""
            }

            val eventCustomer = TicketActivityFeed.Customer(
                id = 0,
                userId = state.value.user.id,
                storeId = state.value.store.id,
                ticketId = state.value.ticket.id,
                date = Clock.System.now(),
                swappedCustomerName = name,
                currentCustomerPhoneCode = if (isNew) null else state.value.selectedCustomer?.phoneCode,
                currentCustomerPhoneNumber = if (isNew) null else state.value.selectedCustomer?.phoneNumber,
                currentCustomerEmail = if (isNew) null else state.value.selectedCustomer?.email,
                customerPhoneCode = customer?.phoneCode,
                customerPhoneNumber = customer?.phoneNumber,
                customerEmail = customer?.email,
                isCustomerSwapped = notSelectedPreviously,
            )
            val newEvent = checkinsRepository.createTicketActivityFeed(eventCustomer)
            if (newEvent != null) {
                fetchActivityFeed(0)
            }
        } catch (e: Exception) {
            eventsMutableFlow.emit(
                Events.Notification(
                    message = MR.strings.notifications_unexpected_error_occurred.localized(),
                    description = "",
                    type = NotificationType.ERROR
                )
            )
        }
    }

    private suspend fun createActivityFeedContact(contact: TicketContact?, ) {
        val eventContact = TicketActivityFeed.Contact(
            id = 0,
            userId = state.value.user.id,
            storeId = state.value.store.id,
            ticketId = state.value.ticket.id,
            date = Clock.System.now(),
            contactName = contact?.name ?: state.value.selectedContact?.name ?: "",
            currentContactPhoneCode = state.value.selectedContact?.phoneCode,
            currentContactPhoneNumber = state.value.selectedContact?.phoneNumber,
            contactPhoneCode = contact?.phoneCode,
            contactPhoneNumber = contact?.phoneNumber,
            isReset = contact == null,
        )
        val newEvent = checkinsRepository.createTicketActivityFeed(eventContact)
        if (newEvent != null) {
            fetchActivityFeed(0)
        }
    }
}
