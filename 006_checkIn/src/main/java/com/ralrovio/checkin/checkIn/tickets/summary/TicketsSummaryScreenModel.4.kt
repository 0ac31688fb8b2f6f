package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.Immutable
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.device.DeviceTest
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

internal class TicketsSummaryScreenModel(
    ticket: CheckInTicket,
    store: Store,
    private val checkinsRepository: CheckInRepository,
    private val ticketContactsMutableRepository: ActivityFeedMutableRepository,
    private val usersMutableRepository: UsersMutableRepository,
    private val visitsRepository: VisitsRepository,
) : StateScreenModel<TicketsSummaryScreenModel.State>(State(ticket = ticket, store = store)) {

    /**
     * No replay or buffer is set, so an event emitted while nothing collects is dropped, and emit
     * waits for every active collector.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow: Flow<Events>
        get() = eventsMutableFlow

    /**
     * Each call reloads the ticket's check-ins from the repository. A blank query shows them all,
     * unfiltered.
     */
    fun onSearchCheckIns(query: String) {
        launchDefault(screenModelScope) {
            val checkins = checkinsRepository.getCheckInsByTicketId(
                ticketId = state.value.ticket.id,
            )
            if (query.isNotBlank()) {
                // Trimming and lowercasing both sides makes this a case-insensitive substring
                // match: " AB1 " matches the tag "xab12".
                val queryFiltered = query.trim().lowercase()
                // Matches the query against the check-in id, tag, location and the last test's device info
                checkins.filter { checkin ->
                    val lastTest = checkin.tests.lastOrNull()
                    // A null field never matches.
                    val contains = { value: String? ->
                        value?.run {
                            trim().lowercase().contains(queryFiltered)
                        } ?: false
                    }
                    // Only the last test counts. A check-in with no tests, or with another test
                    // type, matches on its own fields only.
                    val deviceModel = when (lastTest) {
                        is DeviceTest.IOS -> lastTest.deviceBasicInfo.modelName
                        is DeviceTest.Android -> lastTest.deviceBasicInfo.modelName
                        is DeviceTest.Manual -> lastTest.deviceModel
                        else -> null
                    }
                    val deviceBrand = when (lastTest) {
                        is DeviceTest.IOS -> lastTest.deviceBasicInfo.brand
                        is DeviceTest.Android -> lastTest.deviceBasicInfo.brand
                        is DeviceTest.Manual -> lastTest.deviceBrand
                        else -> null
                    }
                    // Manual tests use deviceId where the other types use the IMEI.
                    val deviceImei = when (lastTest) {
                        is DeviceTest.IOS -> lastTest.deviceBasicInfo.imei
                        is DeviceTest.Android -> lastTest.deviceBasicInfo.imei
                        is DeviceTest.Manual -> lastTest.deviceId
                        else -> null
                    }
                    // Any single field matching keeps the check-in.
                    contains(checkin.uuid) ||
                            contains(checkin.tag) ||
                            contains(checkin.form?.location) ||
                            contains(deviceModel) ||
                            contains(deviceBrand) ||
                            contains(deviceImei)
                }.let { checkins ->
                    mutableState.update { state ->
                        state.copy(
                            checkins = checkins,
                        )
                    }
                }
            } else {
                mutableState.update { state ->
                    state.copy(
                        checkins = checkins,
                    )
                }
            }
        }
    }

    fun onAddNewCheckIn() {
        // emit suspends, so it runs in a coroutine and does not block the caller.
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(Events.OnAddCheckIn(state.value.ticket))
        }
    }

    /**
     * Only stores the text and runs no search.
     */
    fun onSetContactQuery(value: String) {
        mutableState.update { state ->
            state.copy(
                contactQuery = value,
            )
        }
    }

    fun onSaveContact(contact: TicketContact) {
        launchDefault(screenModelScope) {
            // The ticket and store ids always come from the current state and replace any the
            // caller set. A null result ends the save here, with no feed entry and savedContact
            // left unchanged.
            val savedContact = checkinsRepository.createOrUpdateContact(
                ticketContact = contact.copy(
                    ticketId = state.value.ticket.id,
                    storeId = state.value.store.id,
                ),
            ) ?: return@launchDefault
            // Runs only after the repository returned a saved contact.
            createActivityFeedContact(
                contact = contact,
            )
            mutableState.update { state ->
                state.copy(
                    savedContact = savedContact,
                )
            }
        }
    }

    @Immutable
    data class State(
        val allCheckins: List<CheckIn> = emptyList(),
        val checkins: List<CheckIn> = emptyList(),
        val stores: List<Store> = emptyList(),
        val users: List<User> = emptyList(),
        val store: Store,
        val ticketContact: TicketContact? = null,
        val isMiniCheckInEnabled: Boolean = false,
        val ticket: CheckInTicket,
        val isSyncing: Boolean = false,
        val ticketSummary: Pair<Int, Float> = Pair(0, 0.0F),
        val step: TicketsSummaryStep = TicketsSummaryStep.SUMMARY,
        val contactQuery: String = "",
        val contact: TicketContact? = null,
        val isLoading: Boolean = false,
        val hasNoCheckins: Boolean = false,
        val savedContact: TicketContact? = null,
    )

    sealed interface Events {
        data class OnAddCheckIn(
            val ticket: CheckInTicket,
        ) : Events

        data object OnSelectStoreModel : Events
        data object OnBackClick : Events
        class ContinueCheckIn(val checkIn: CheckIn) : Events
        data class OnOpenCheckInDetail(
            val checkIn: CheckIn,
            val settings: CheckInSettings,
        ) : Events
    }
}
