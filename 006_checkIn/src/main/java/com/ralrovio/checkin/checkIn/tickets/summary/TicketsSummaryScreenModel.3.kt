package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.core.Customer
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

// Customer handlers: editing, saving and selecting a customer for the check-in ticket.
class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository,
    private val organizationRepository: OrganizationRepository,
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

    /**
     * No replay or buffer is configured, so an event emitted while nothing collects this flow is
     * dropped.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    fun onEditCustomer(customer: Customer) {
        screenModelScope.launchDefault {
            val phoneNumberExists = existingPhoneNumber(customer.phoneCode, customer.phoneNumber)
            val emailExists = existsCustomerEmail(customer.email)
            // A customer with the same phone number or e-mail already exists
            if (phoneNumberExists || emailExists) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.unexpected_error.localized(),
                        MR.strings.something_went_wrong_oops.localized(),
                        NotificationType.ERROR
                    )
                )
                return@launchDefault
            }
            // A null result ends the edit silently, with no state change and no activity feed
            // entry.
            val result = organizationRepository.updateCustomer(customer) ?: return@launchDefault
            createActivityFeedCustomer(customer)
            // The edited customer goes into the ticket, and the repository's returned record
            // becomes the selection.
            mutableState.update {
                it.copy(
                    ticket = state.value.ticket.copy(customer = customer),
                    selectedCustomer = result,
                    swappedCustomerName = customer.name,
                )
            }
        }
    }

    fun onSaveCustomer(customer: Customer) {
        screenModelScope.launchDefault {
            val phoneNumberExists = existingPhoneNumber(customer.phoneCode, customer.phoneNumber)
            val emailExists = existsCustomerEmail(customer.email)
            // A customer with the same phone number or e-mail already exists
            if (phoneNumberExists || emailExists) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.unexpected_error.localized(),
                        MR.strings.something_went_wrong_oops.localized(),
                        NotificationType.ERROR
                    )
                )
                return@launchDefault
            }
            // A null result ends the save, so neither the ticket nor the state changes.
            val result = organizationRepository.createCustomer(customer) ?: return@launchDefault
            // The ticket is linked by the id of the created record, not of the argument.
            val ticketUpdated = state.value.ticket.copy(customerId = result.id, customer = customer)
            // The ticket is stored before the state update, so the stored and shown tickets hold
            // the same value.
            checkinsRepository.updateCheckinTicket(ticketUpdated)
            mutableState.update {
                it.copy(
                    ticket = ticketUpdated,
                    selectedCustomer = result,
                    swappedCustomerName = customer.name,
                )
            }
            createActivityFeedCustomer(customer, true)
        }
    }

    fun onSelectCustomer(customer: Customer?) {
        screenModelScope.launchDefault {
            mutableState.update {
                it.copy(
                    selectedCustomer = customer,
                    swappedCustomerName = customer?.name ?: state.value.swappedCustomerName,
                )
            }
            // A null customer stores the ticket with a null customerId, unlinking it.
            checkinsRepository.updateCheckinTicket(state.value.ticket.copy(customerId = customer?.id))
            createActivityFeedCustomer(customer, customer != null)
            // Clearing the customer also drops the ticket contact
            if (customer == null && state.value.selectedContact != null) {
                onRemoveTicketContact()
            }
        }
    }
}
