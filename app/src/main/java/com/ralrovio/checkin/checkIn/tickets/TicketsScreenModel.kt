/*
 * Assigns a customer to a check-in ticket and records that assignment in the ticket's activity
 * feed, reporting failures as notification events. updateCustomerId loads the ticket by uuid,
 * saves a copy carrying the new customer id, fetches the customer, and then passes it to
 * createActivityFeedCustomer. Each failure along this chain ends it and emits an ERROR
 * notification on eventsFlow.
 */
package com.ralrovio.checkin.checkIn.tickets

import cafe.adriel.voyager.core.model.ScreenModel
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.core.Customer
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.server.model.customer.CustomerResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.datetime.Clock

class TicketsScreenModel(
    private val checkinsRepository: CheckInRepository,
    private val customerRepository: CustomerRepository
) : ScreenModel {

    val selectedTicket: MutableStateFlow<String?> = MutableStateFlow(null)
    sealed class Events {
        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS
        ) : Events()
    }

    val customersFlow: MutableSharedFlow<Customer> = MutableSharedFlow()

    private val eventsMutableFlow = MutableSharedFlow<Events>()
    /**
     * A read-only view of the events. A MutableSharedFlow() built with default arguments has no
     * replay and no buffer, so an event emitted while nothing collects is dropped. While
     * collectors exist, emit suspends until each one has received the event.
     */
    val eventsFlow: SharedFlow<Events> = eventsMutableFlow.asSharedFlow()


    suspend fun updateCustomerId(userId: String, storeId: Int, ticketUuid: String, customerId: Int) {
        // An unknown uuid returns silently, without emitting any notification.
        val checkInTicket = checkinsRepository.getTicketByUuid(ticketUuid) ?: return
        val ticketDto = checkInTicket.copy(
            customerId = customerId
        )

        // A null result from the update counts as a save failure. The error is emitted and the
        // method returns before the customer lookup, so no feed entry is written.
        checkinsRepository.updateCheckinTicket(ticketDto) ?: run {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.unexpected_error.localized(),
                    message = MR.strings.failed_save_customer.localized(),
                    type = NotificationType.ERROR
                )
            )
            return
        }

        // This lookup runs only after the save has succeeded, so a lookup error leaves the ticket
        // updated but with no feed record.
        when (val result = customerRepository.get(customerId)) {
            is CustomerResult.Error -> {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.notifications_unexpected_error_occurred.localized(),
                        message = "",
                        type = NotificationType.ERROR
                    )
                )
            }

            is CustomerResult.Success -> {
                createActivityFeedCustomer(
                    userId,
                    storeId,
                    checkInTicket.id,
                    result.customer
                )
            }
        }
    }

    private suspend fun createActivityFeedCustomer(
        userId: String,
        storeId: Int,
        ticketId: Int,
        customer: Customer
    ) {
        // Exceptions from building or saving the feed entry are caught here and become an error
        // notification. updateCustomerId never sees this failure.
        try {
            val ticketDto = TicketActivityFeed.Customer(
                id = 0,
                storeId = storeId,
                checkinTicketId = ticketId,
                assignedAt = Clock.System.now(),
                updatedBy = userId,
                name = customer.name,
                mobileCode = customer.phoneCode,
                mobileNumber = customer.phoneNumber,
                email = customer.email,
                deleted = false,
            )
            checkinsRepository.createTicketActivityFeed(ticketDto)
        } catch (e: Exception) {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.notifications_unexpected_error_occurred.localized(),
                    message = "",
                    type = NotificationType.ERROR
                )
            )
        }
    }

    /**
     * Only delegates to the default; no extra cleanup is done.
     */
    override fun onDispose() {
        super.onDispose()
    }
}
