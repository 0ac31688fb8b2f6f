package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.checkin.intColor
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.checkIn.getDescription
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock

class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository,
    initialState: TicketsSummaryScreenModel.State,
) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {

    /**
     * Has no replay or buffer, so an event emitted while nothing is collecting is dropped, not
     * queued.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    /**
     * Sends the status change to the repository, then mirrors it in local state and records an
     * activity feed entry from the old status to the new one.
     */
    fun onChangeTicketStatus(status: CheckinPaymentStatus) {
        screenModelScope.launchDefault {
            // Read once before any state update, so the "previous" colour and text below describe
            // the status before this change.
            val ticket = state.value.ticket
            val response = when (status) {
                CheckinPaymentStatus.ORDER -> {
                    checkinsRepository.convertTicketInvoiceToOrder(
                        ticket.id
                    )

                }

                CheckinPaymentStatus.INVOICE -> {
                    // For INVOICE, the discount is reset and totals are recomputed before the
                    // ticket is converted.
                    handleEditionDiscount(ticket.discount?.format2Decimals())
                    mutableState.update {
                        it.copy(discount = ticket.discount, isDiscountEnable = false)
                    }
                    getTicketTotals()
                    checkinsRepository.convertTicketOrderToInvoice(
                        ticket.storeId,
                        ticket.id
                    )
                }

                CheckinPaymentStatus.CANCELED -> {
                    checkinsRepository.cancelTicketInvoice(
                        ticket.id
                    )
                }

                else -> {
                    checkinsRepository.updateCheckinTicketPaymentStatus(ticket.id, status)
                }
            }

            val previousBackground = ticket.paymentStatus.intColor()
            val ticketStatusDescription = ticket.paymentStatus.getDescription()

            // CANCELED and ORDER are tested before the response, so their state update and feed
            // entry happen whatever the repository call returned.
            if (status == CheckinPaymentStatus.CANCELED) {
                mutableState.update {
                    it.copy(
                        ticket = state.value.ticket.copy(
                            paymentStatus = CheckinPaymentStatus.CANCELED,
                            updatedAt = Clock.System.now()
                        )
                    )
                }

                checkinsRepository.createTicketActivityFeed(
                    TicketActivityFeed.Status(
                        id = 0,
                        storeId = ticket.storeId,
                        ticketId = ticket.id,
                        date = Clock.System.now(),
                        user = state.value.user.id,
                        previous = previousBackground,
                        previousText = ticketStatusDescription.localized(),
                        new = CheckinPaymentStatus.CANCELED.intColor(),
                        newText = CheckinPaymentStatus.CANCELED.getDescription().localized(),
                    )
                )
            } else if (status == CheckinPaymentStatus.ORDER) {
                mutableState.update {
                    it.copy(
                        ticket = state.value.ticket.copy(
                            paymentStatus = CheckinPaymentStatus.ORDER,
                            updatedAt = null
                        )
                    )
                }
                checkinsRepository.createTicketActivityFeed(
                    TicketActivityFeed.Status(
                        id = 0,
                        storeId = ticket.storeId,
                        ticketId = ticket.id,
                        date = Clock.System.now(),
                        user = state.value.user.id,
                        previous = previousBackground,
                        previousText = ticketStatusDescription.localized(),
                        new = CheckinPaymentStatus.ORDER.intColor(),
                        newText = CheckinPaymentStatus.ORDER.getDescription().localized(),
                    )
                )
            } else if (response == null) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.notifications_unexpected_error_occurred.localized(),
                        "",
                        NotificationType.ERROR
                    )
                )
            } else if (!(state.value.repairTotal > 0.0)) {
                // Nothing left to pay, so the ticket is marked as paid
                mutableState.update {
                    it.copy(
                        ticket = state.value.ticket.copy(
                            paymentStatus = CheckinPaymentStatus.PAID,
                            updatedAt = null
                        )
                    )
                }

                checkinsRepository.createTicketActivityFeed(
                    TicketActivityFeed.Status(
                        id = 0,
                        storeId = ticket.storeId,
                        ticketId = ticket.id,
                        date = Clock.System.now(),
                        user = state.value.user.id,
                        previous = previousBackground,
                        previousText = ticketStatusDescription.localized(),
                        new = CheckinPaymentStatus.PAID.intColor(),
                        newText = CheckinPaymentStatus.PAID.getDescription().localized(),
                    )
                )
                // Reloads the feed after the entry is created so that it can include it; the
                // CANCELED and ORDER branches do not reload.
                fetchActivityFeed(0)
            } else {
                mutableState.update {
                    it.copy(
                        ticket = state.value.ticket.copy(
                            paymentStatus = status,
                            updatedAt = null
                        )
                    )
                }

                checkinsRepository.createTicketActivityFeed(
                    TicketActivityFeed.Status(
                        id = 0,
                        storeId = ticket.storeId,
                        ticketId = ticket.id,
                        date = Clock.System.now(),
                        user = state.value.user.id,
                        previous = previousBackground,
                        previousText = ticketStatusDescription.localized(),
                        new = status.intColor(),
                        newText = status.getDescription().localized(),
                    )
                )
                fetchActivityFeed(0)
            }
        }
    }
}
