/*
 * Backs a dashboard of archived check-in tickets for one store and user. It keeps the table's
 * columns, paging, filters, checked rows and loaded tickets in a StateScreenModel state, and sends
 * one-off navigation and notification events on a shared flow. Query, date and status changes
 * reset the selection, paging and held list; date and status changes also save the filter through
 * the repository and then call getTickets, which either appends a page or replaces the list.
 * Scrolling loads more pages through onFetchMoreItems under ticketsMutex, while selection,
 * unarchiving and status edits change the held list locally around the repository calls.
 */
package com.ralrovio.checkin.checkIn.tickets.dashboard

import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.CheckinTableFilterTypes
import com.adcentral.client.model.checkin.CheckinTicketStatus
import com.adcentral.client.model.checkin.TableFilterItem
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.diagnostic.verifiedId
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.TableAlign
import com.ralrovio.checkin.model.TableColumn
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * The state starts with loading true and the default columns and filters. The repository is
 * internal, so code in this package can call it.
 */
class TicketsArchivedDashboardScreenModel(
    user: User,
    store: Store,
    internal val checkinsRepository: CheckInRepository,
) : StateScreenModel<TicketsArchivedDashboardScreenModel.State>(
    State(
        user = user,
        store = store
    )
) {

    /**
     * Held by onFetchMoreItems and the query reload, so at most one of their fetches runs at a time.
     */
    internal val ticketsMutex = Mutex()

    /**
     * It has no replay and no buffer, so emit suspends until current collectors take the event,
     * and an event emitted while nothing collects eventsFlow is lost.
     */
    internal val eventsMutableFlow = MutableSharedFlow<Events>()

    val eventsFlow: SharedFlow<Events> = eventsMutableFlow.asSharedFlow()

    /**
     * Hands the protected mutableState of StateScreenModel to the file-level extension at the
     * bottom.
     */
    internal val stateFlow get() = mutableState

    /**
     * Every change is made through copy, so each update replaces the whole value. ticketsOffset is
     * where the next appended page starts, ticketsLimit is the page size and totalRows is the
     * server's count for the current filters. dateFilter defaults to the same value as
     * dateSelectedState, and the all-time default ends at the instant this State is built.
     * statusSelectedState holds only the ARCHIVED entry.
     */
    data class State(
        val loading: Boolean = true,
        val user: User,
        val store: Store,
        val clearQuery: Boolean = false,
        val checkedRows: List<Int> = listOf(),
        val query: String = "",
        val tickets: List<CheckInTicket> = listOf(),
        val columns: List<TableColumn> = listOf(
            TableColumn(
                text = "Ticket ID",
                width = 220.dp
            ),
            TableColumn(
                text = MR.strings.customer.localized(),
                width = 400.dp
            ),
            TableColumn(
                text = "Check-Ins",
                width = 220.dp,
                alignment = TableAlign.CENTER
            ),
            TableColumn(
                text = MR.strings.total.localized(),
                width = 220.dp,
                alignment = TableAlign.CENTER
            ),
            TableColumn(
                text = MR.strings.created_on.localized(),
                width = 320.dp
            )
        ),
        val dateSelectedState: DateFilter = DateFilter(
            id = SearchFilters.ALL_TIME,
            startDate = Instant.parse("2020-01-01T00:00:00Z"),
            endDate = Clock.System.now()
        ),
        val dateFilter: DateFilter = dateSelectedState,
        val statusSelectedState: List<CheckinTicketStatus> = CheckinTicketStatus.entries.filter { it == CheckinTicketStatus.ARCHIVED },
        val ticketsLimit: Int = 20,
        val ticketsOffset: Int = 0,
        val showDriversNotInstalled: Boolean = false,
        val isDateRange: Boolean = false,
        val fromDate: Instant? = null,
        val toDate: Instant? = null,
        val fromDateValid: ErrorStatus = ErrorStatus.NONE,
        val toDateValid: ErrorStatus = ErrorStatus.NONE,
        val errorMessage: String = "",
        val totalRows: Int = 0,
        val checkAll: Boolean = false,
        val statuses: List<CheckInStatus> = listOf(),
        val statusState: List<CheckInStatus> = listOf()
    )

    /**
     * One-off signals for the UI are sent on eventsFlow rather than stored in State. Notification
     * defaults to a success type.
     */
    sealed class Events {
        data object OnBack : Events()

        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS
        ) : Events()
    }

    init {
        launchDefault(
            scope = screenModelScope
        ) {
            // This runs in its own coroutine, so the query collector below starts without waiting
            // for it.
            loadInitialState(store)
        }
        // A typed query reloads the tickets at once, a cleared one after a second; a newer query
        // cancels the reload of an older one.
        launchDefault(
            scope = screenModelScope
        ) {
            val fetch = TicketsArchivedDashboardScreenModelTicketsFetch(this@TicketsArchivedDashboardScreenModel)
            // drop(1) ignores the first value the flow emits. distinctUntilChanged ignores a value
            // equal to the one before, so setting the same query again starts nothing.
            TicketsArchivedDashboardScreenModelQueryFlow(state).distinctUntilChanged().drop(1)
                .collectLatest { query -> if (query.isEmpty()) resetFiltersAfterDelay(query) else fetch(query) }
        }
    }

    /**
     * Without an offset, the fetched page goes after the tickets already held and ticketsOffset
     * is used. With an offset, the page replaces the list. It returns true only when the page had
     * rows.
     */
    internal suspend fun getTickets(offset: Int? = null): Boolean {
        // This snapshot is taken before the suspending request. It supplies the request
        // parameters, and afterwards it is compared with the live state to spot filter changes
        // made while the request was in flight.
        val state = mutableState.value

        val response = checkinsRepository.getTicketsArchived(
            storeId = state.store.id,
            search = state.query,
            // no selected status means all statuses
            statuses = state.statusState.ifEmpty {
                state.statuses
            },
            since = state.dateSelectedState.startDate,
            until = state.dateSelectedState.endDate,
            first = state.ticketsLimit,
            offset = offset ?: state.ticketsOffset
        )

        // Example: 20 tickets are held, ticketsOffset is 20 and there is no argument, so up to 20
        // rows from offset 20 are appended, giving up to 40. With offset 0, the list becomes that
        // page alone.
        val ticketsResult = if (offset != null) {
            response.rows
        } else {
            state.tickets + response.rows
        }

        // A page fetched for a query or filters changed meanwhile is dropped: the fetch that change
        // started sets the list, whichever answer comes last.
        val filters = { s: State -> listOf(s.query, s.statusState, s.dateSelectedState) }
        mutableState.update {
            if (filters(it) != filters(state)) it else it.copy(
                tickets = ticketsResult,
                totalRows = response.totalCount,
            )
        }

        // loading is cleared even when the page was dropped as stale.
        mutableState.update {
            it.copy(loading = false)
        }

        // An empty page returns false even when it replaced the list with nothing, as with a
        // filter that matches no tickets.
        return response.rows.isNotEmpty()
    }

    /**
     * No fetch happens here; the reload comes from the collector in init reacting to the changed
     * query.
     */
    fun onSearch(query: String) {
        mutableState.update {
            it.copy(
                clearQuery = false,
                checkedRows = listOf(),
                query = query,
                tickets = listOf(),
                ticketsLimit = 20,
                ticketsOffset = 0,
            )
        }
    }

    /**
     * clearQuery is set first, then the current query is applied again through onSearch. That call
     * sets clearQuery back to false and empties the tickets, checked rows and paging.
     */
    fun onResetFilters() {
        val query = mutableState.value.query
        mutableState.update {
            it.copy(clearQuery = true)
        }
        launchDefault(
            scope = screenModelScope
        ) {
            onSearch(query)
        }
    }

    /**
     * The emit runs in a coroutine because emit suspends.
     */
    fun onBack() {
        launchDefault(
            scope = screenModelScope
        ) {
            eventsMutableFlow.emit(Events.OnBack)
        }
    }

    /**
     * Toggles the selection. If every held ticket is already checked, which is also true when none
     * are held, the selection is cleared; otherwise it becomes all held ids. Example: with tickets
     * 1, 2 and 3 and only 1 checked, the selection becomes [1, 2, 3], and a second call empties
     * it.
     */
    fun onCheckAll() {
        launchDefault(
            scope = screenModelScope
        ) {
            val state = mutableState.value

            if (state.tickets.all { state.checkedRows.contains(it.id) }) {
                mutableState.update {
                    it.copy(
                        checkedRows = listOf()
                    )
                }
            } else {
                mutableState.update {
                    it.copy(
                        checkedRows = state.tickets.map { item -> item.id }
                    )
                }
            }
        }
    }

    fun onFetchMoreItems() {
        launchDefault(
            scope = screenModelScope
        ) {
            // tryLock doesn't wait, so while another fetch holds the mutex this request is
            // dropped, not queued.
            if (ticketsMutex.tryLock()) {
                try {

                    mutableState.update {
                        // The next page starts right after what is held; for example, 40 tickets
                        // give an offset of 40.
                        it.copy(ticketsOffset = mutableState.value.tickets.size)
                    }
                    getTickets()


                } finally {
                    // The unlock is in finally, so a failing fetch can't leave the mutex held and
                    // block later pages.
                    ticketsMutex.unlock()
                }
            }
        }
    }

    /**
     * Toggles one ticket id in checkedRows. checkAll becomes true when the count equals the number
     * of held tickets, for example when the third of three is checked, and false after any uncheck
     * that leaves fewer.
     */
    fun onCheck(item: CheckInTicket) {

        val ticket = mutableState.value.checkedRows.firstOrNull { it == item.id }

        val rows = if (ticket != null) {
            mutableState.value.checkedRows.filter { it != item.id }
        } else {
            mutableState.value.checkedRows + listOf(item.id)
        }

        mutableState.update {
            it.copy(
                checkedRows = rows,
                checkAll = rows.size == mutableState.value.tickets.size
            )
        }
    }

    /**
     * Sends the new status for the given ids, then removes those tickets from the held list.
     * totalRows drops by one for each ticket actually removed: ids 5 and 7 with only 5 held turn
     * 30 into 29. The local list changes once updateTicketsStatus returns, whatever it returns.
     */
    fun onBulkUnarchived(rows: List<Int>, status: CheckinTicketStatus, clearCheckedRows: Boolean = false) {
        launchDefault(
            scope = screenModelScope
        ) {

            checkinsRepository.updateTicketsStatus(
                ids = rows,
                status = status
            )

            val tickets = mutableListOf<CheckInTicket>()

            mutableState.value.tickets.forEach { ticket ->
                if (!rows.contains(ticket.id)) {
                    tickets.add(ticket)
                } else {
                    mutableState.update {
                        it.copy(
                            totalRows = mutableState.value.totalRows - 1
                        )
                    }
                }
            }

            mutableState.update {
                it.copy(
                    tickets = tickets
                )
            }

            // checkedRows is cleared only when asked; otherwise the removed ids stay in it.
            if (clearCheckedRows) {
                mutableState.update {
                    it.copy(checkedRows = listOf())
                }
            }

        }
    }


    /**
     * The shown check-in is updated at once, before any server call, by replacing statusId on the
     * check-in with the same id inside the matching ticket. If that ticket isn't held, only the
     * server calls run.
     */
    fun onChangeCheckinStatus(checkin: CheckIn, status: CheckInStatus, ticketId: Int) {
        launchDefault(
            scope = screenModelScope
        ) {
            val ticketFound = mutableState.value.tickets.firstOrNull { it.id == ticketId }

            if (ticketFound != null) {
                mutableState.update {
                    it.copy(
                        tickets = mutableState.value.tickets.map { ticket ->
                            if (ticket.id == ticketFound.id) {

                                ticket.copy(
                                    checkins = ticket.checkins.map { deviceCheckin ->
                                        if (deviceCheckin.id == checkin.id)
                                            deviceCheckin.copy(
                                                statusId = status.id
                                            )
                                        else deviceCheckin
                                    }
                                )

                            } else ticket
                        }
                    )
                }

            }

            // The second repository call runs only when the status returned here has the requested
            // id. A null result or a different id ends the coroutine with the local change above
            // left in place.
            val statusResult = checkinsRepository.updateCheckInStatus(
                status = status
            )

            if (statusResult?.checkInStatus?.id == status.id) {
                checkinsRepository.updateCheckinStatus(
                    userId = mutableState.value.user.id,
                    storeId = mutableState.value.store.verifiedId(),
                    checkin = checkin,
                    statusId = status.id
                )
            }
        }
    }

    /**
     * A one-argument call resolves to this overload rather than the one with a default parameter,
     * since Kotlin prefers the candidate that needs no default values. It removes tickets the same
     * way but always sets OPEN and leaves checkedRows alone.
     */
    fun onBulkUnarchived(rows: List<Int>) {
        launchDefault(
            scope = screenModelScope
        ) {
            checkinsRepository.updateTicketsStatus(
                ids = rows,
                status = CheckinTicketStatus.OPEN
            )
            val tickets = mutableListOf<CheckInTicket>()

            mutableState.value.tickets.forEach { ticket ->
                if (!rows.contains(ticket.id)) {
                    tickets.add(ticket)
                } else {
                    mutableState.update {
                        it.copy(
                            totalRows = mutableState.value.totalRows - 1
                        )
                    }
                }
            }

            mutableState.update {
                it.copy(
                    tickets = tickets
                )
            }
        }
    }

    /**
     * Saves the chosen date filter for archived check-ins through the repository first. It then
     * resets selection, paging and validation state and replaces the list with the first page for
     * the new range.
     */
    fun onDateFilter(dateFilter: DateFilter) {
        launchDefault(
            scope = screenModelScope
        ) {
            checkinsRepository.createTableFilter(
                storeId = mutableState.value.store.id,
                type = CheckinTableFilterTypes.DATE,
                feature = CheckinFeatureTypes.CHECK_INS,
                data = TableFilterItem.Date(
                    storeId = mutableState.value.store.id,
                    value = dateFilter.id.name,
                    startDate = dateFilter.startDate,
                    endDate = dateFilter.endDate,
                ),
                archived = true
            )

            mutableState.update {
                it.copy(
                    clearQuery = false,
                    checkedRows = listOf(),
                    tickets = listOf(),
                    dateSelectedState = dateFilter,
                    dateFilter = dateFilter,
                    ticketsLimit = 20,
                    ticketsOffset = 0,
                    isDateRange = dateFilter.id == SearchFilters.DATE_RANGE,
                    fromDateValid = ErrorStatus.NONE,
                    toDateValid = ErrorStatus.NONE,
                    errorMessage = "",
                )
            }

            // Offset 0 makes getTickets replace the list instead of appending to it.
            getTickets(offset = 0)

            // Typed from and to dates are kept only for a date range; any other choice clears them
            // after the fetch.
            if (dateFilter.id != SearchFilters.DATE_RANGE) {
                mutableState.update {
                    it.copy(
                        fromDate = null,
                        toDate = null,
                        fromDateValid = ErrorStatus.NONE,
                        toDateValid = ErrorStatus.NONE,
                    )
                }
            }
        }
    }

    /**
     * Ids with no match in statuses are left out of statusState but are still saved, as strings,
     * in the stored filter. For example, ids 2 and 9 with only 2 known give a statusState of one
     * status, while both ids are saved. An empty statusState makes getTickets send all statuses.
     */
    fun onStatusFilter(values: List<Int>) {
        val statuses = mutableListOf<CheckInStatus>()

        values.map { id ->
            mutableState.value.statuses.firstOrNull { it.id == id }?.let { status ->
                statuses.add(status)
            }
        }

        launchDefault(
            scope = screenModelScope
        ) {
            checkinsRepository.createTableFilter(
                storeId = mutableState.value.store.id,
                type = CheckinTableFilterTypes.STATUS,
                feature = CheckinFeatureTypes.CHECK_INS,
                data = TableFilterItem.Status(
                    storeId = mutableState.value.store.id,
                    value = values.map { it.toString() }
                ),
                archived = true
            )

            // Unlike onDateFilter, this update leaves ticketsLimit, clearQuery and the date fields
            // as they are.
            mutableState.update {
                it.copy(
                    checkedRows = listOf(),
                    tickets = mutableListOf(),
                    ticketsOffset = 0,
                    statusState = statuses
                )
            }

            // This call replaces the held list with the first page under the new statuses.
            getTickets(offset = 0)
        }
    }

}

/** Lets this package's extension functions update the screen model's state. */
internal val TicketsArchivedDashboardScreenModel.mutableState get() = stateFlow
