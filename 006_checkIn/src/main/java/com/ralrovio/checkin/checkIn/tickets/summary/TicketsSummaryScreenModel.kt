package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.base.uiControls.generateQRCode
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.payments.PaymentsRepository
import com.ralrovio.checkin.repository.pusher.PusherEvent
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.iosdevicetester.CameraDevice
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex

/**
 * Screen state starts from the passed ticket, store, user and organization, and is then filled by
 * the separate coroutines in init. isLoading is cleared only by the update that copies the
 * ticket's details.
 */
class TicketsSummaryScreenModel(
    ticket: CheckInTicket,
    store: Store, user: User, organization: Organization,
    private val pusherRepository: PusherRepository,
    val checkinsRepository: CheckInRepository,
    val paymentsRepository: PaymentsRepository,
    val organizationRepository: OrganizationRepository,
    val deviceRepository: DeviceRepository,
    private val utilRepository: UtilRepository,
    val customerRepository: CustomerRepository,
) : StateScreenModel<TicketsSummaryScreenModel.State>(
    State(store = store, user = user, organization = organization, ticket = ticket)
) {

    private val cameraJobs = mutableListOf<Job>()
    val socketPath = "${Resources.path}/preview"
    var camerasInfo: List<CameraDevice>? = null


    private var photoCount: Int = 0
    val customersMutex = Mutex()
    /**
     * A shared flow with default settings keeps no replay, so events emitted while nothing
     * collects are lost.
     */
    val eventsMutableFlow = MutableSharedFlow<Events>()
    private val eventsFlow = eventsMutableFlow.asSharedFlow()

    init {
        // Reruns handlePrintButton whenever the state's ticket changes. Equal tickets are skipped,
        // and mapLatest cancels an unfinished run when a newer ticket arrives.
        screenModelScope.launchDefault {
            state
                .map { it.ticket }
                .distinctUntilChanged()
                .mapLatest { handlePrintButton() }
                .collect()
        }

        // Load the store's check-in statuses, the ticket status link and the customer's contact details.
        screenModelScope.launchDefault {
            val statuses = deviceRepository.getCheckinStatusByStore(state.value.store.verifiedId())
            val urlTicket = checkinsRepository.getTicketStatusUrl(state.value.ticket.uuid)
            // Email and phone number become empty strings when missing or blank, and the country
            // code falls back to "1".
            mutableState.update {
                it.copy(
                    checkinStatuses = statuses,
                    ticketStatusUrl = urlTicket,
                    email = if (state.value.ticket.customer?.email?.isNotBlank() == true) {
                        state.value.ticket.customer?.email ?: ""
                    } else {
                        ""
                    },
                    countryCode = state.value.ticket.customer?.phoneCode ?: "1",
                    phoneNumber = if (state.value.ticket.customer?.phoneNumber?.isNotBlank() == true) {
                        state.value.ticket.customer?.phoneNumber.toString()
                    } else {
                        ""
                    },
                )
            }
        }

        screenModelScope.launchDefault {
            checkinsRepository.removeLocalTicketFiles(Resources.temp)
            // Newest first by id; displayedCheckins starts as this same full list.
            val checkins = ticket.checkins.sortedByDescending { it.id }
            mutableState.update {
                it.copy(
                    isLoading = false,
                    ticket = ticket,
                    ticketQRCode = generateQRCode(ticket.uuid),
                    customer = ticket.customer,
                    checkins = checkins,
                    customerContact = ticket.contact,
                    taxes = ticket.taxes,
                    discount = ticket.discount,
                    discountType = ticket.discountType,
                    displayedCheckins = checkins,
                    hasCheckins = checkins.isNotEmpty(),
                    customerName = ticket.customer?.name ?: "",
                )
            }
            // These run after the update above, so they see the loaded ticket, and run one after
            // another in this order.
            handlePrintButton()
            getTotalHashtags()
            fetchHashtagsData(0)
            getTicketTotals()
            fetchActivityFeed()
        }

        // Inventory and transactions load in their own coroutines, without waiting for the state
        // setup above.
        screenModelScope.launchDefault {
            fetchTicketInventoryItems(ticket.id)
        }

        screenModelScope.launchDefault {
            fetchTicketTransactionItems(ticket.id)
        }

        // Live updates for this ticket pushed from the server.
        screenModelScope.launchDefault {
            // Only events for this ticket's id pass. A ticket update refreshes the totals only,
            // not the ticket held in state.
            pusherRepository.pusherEvents
                .filterIsInstance<PusherEvent.TicketUpdated>()
                .filter { it.ticketId == ticket.id }
                .onEach { getTicketTotals() }
                .collect()
        }

        screenModelScope.launchDefault {
            pusherRepository.pusherEvents
                .filterIsInstance<PusherEvent.ActivityCreated>()
                .filter { it.ticketId == ticket.id }
                .onEach { fetchActivityFeed() }
                .collect()
        }

        screenModelScope.launchDefault {
            pusherRepository.pusherEvents
                .filterIsInstance<PusherEvent.InventoryUpdated>()
                .filter { it.ticketId == ticket.id }
                .onEach { fetchTicketInventoryItems(it.ticketId) }
                .collect()
        }

        screenModelScope.launchDefault {
            pusherRepository.pusherEvents
                .filterIsInstance<PusherEvent.TransactionCreated>()
                .filter { it.ticketId == ticket.id }
                .onEach { fetchTicketTransactionItems(it.ticketId) }
                .collect()
        }

        getTerminalReaders()
    }
}
