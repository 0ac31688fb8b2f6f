/*
 * Drives a tickets dashboard by holding one immutable State of loaded tickets, filters, selection,
 * pagination and till modal flags, and by publishing one-shot Events such as navigation and
 * notifications through a shared flow. Filter, search and paging handlers reset or advance the
 * pagination fields in State and then call getTickets. getTickets reads that snapshot, asks
 * CheckInRepository for a page, and either replaces or appends the list. Date, status and
 * payment-status filters are saved through createTableFilter before the refetch. Till counts,
 * analytics and check-in status changes call the repositories and fold their answers back into
 * State, while pusher events feed payment completions in from the start.
 */
package com.ralrovio.checkin.checkIn.tickets.dashboard

import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.checkin.CheckinTableFilterTypes
import com.adcentral.client.model.checkin.CheckinTicketStatus
import com.adcentral.client.model.checkin.TableFilterItem
import com.adcentral.client.model.checkin.TicketsAnalytics
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StoreExpensesTypes
import com.adcentral.client.model.core.User
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.getPreviousMonth
import com.ralrovio.checkin.base.util.getMonthDateRange
import com.ralrovio.checkin.base.util.getYearDateRange
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.diagnostic.verifiedId
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.TableAlign
import com.ralrovio.checkin.model.TableColumn
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.installerassets.InstallerAssets
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * The initial State is built from the given user and store, and every other field starts at its
 * default. loading starts true and, in this class, only getTickets sets it false.
 */
class TicketsDashboardScreenModel(
    user: User,
    store: Store,
    internal val checkinsRepository: CheckInRepository,
    private val organizationRepository: OrganizationRepository,
    private val pusherRepository: PusherRepository,
): StateScreenModel<TicketsDashboardScreenModel.State>(State(user = user, store = store)) {
    /**
     * Guards onFetchMoreItems only. tryLock lets one page load run at a time, and a second request
     * arriving meanwhile returns without fetching instead of waiting.
     */
    internal val ticketsMutex = Mutex()
    /**
     * Has no replay and no buffer, so emit suspends until current collectors take the event. An
     * event emitted while nothing collects is lost rather than kept for a later collector.
     */
    internal val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow: SharedFlow<Events> = eventsMutableFlow.asSharedFlow()

    /**
     * Gives the file-level mutableState extension access to the protected state flow, for
     * extension functions in this package.
     */
    internal val stateFlow get() = mutableState

    init {
        launchDefault(screenModelScope) {
            loadDashboard(store)
        }
        launchDefault(screenModelScope) {
            // Pusher events are wrapped first in PaymentCompletedInstanceFlow and then in
            // PaymentCompletedFilterFlow, which also receives this model. Each value that comes
            // out is passed to applyPaymentCompleted.
            pusherRepository.pusherEvents
                .let { PaymentCompletedFilterFlow(PaymentCompletedInstanceFlow(it), this@TicketsDashboardScreenModel) }
                .collect { applyPaymentCompleted(it) }
        }
    }

    /**
     * Every change goes through copy inside mutableState.update, so handlers never mutate a State
     * in place. ticketsLimit and ticketsOffset are the page size and start sent to the server.
     * totalRows is the server's count across all pages, not the number loaded. checkedRows holds
     * ticket ids, not row indexes. The default date filter runs from local midnight thirty days
     * ago to start-of-today plus one day minus one millisecond, that is 23:59:59.999 today. Both
     * timestamps are taken once, when the State is created.
     */
    data class State(
        val loading: Boolean = true,
        val user: User,
        val store: Store,
        val clearQuery: Boolean = false,
        val checkedRows: List<Int> = emptyList(),
        val query: String = "",
        val tickets: List<CheckInTicket> = emptyList(),
        val columns: List<TableColumn> = listOf(
            TableColumn("Ticket ID", 220.dp),
            TableColumn(
                MR.strings.customer.localized(), 350.dp,
            ),
            TableColumn(
                "Check-Ins", 150.dp, alignment = TableAlign.CENTER
            ),
            TableColumn(
                MR.strings.total.localized(), 160.dp,
                alignment = TableAlign.CENTER
            ),
            TableColumn(
                MR.strings.created_on.localized(), 250.dp,
            ),
            TableColumn(
                MR.strings.status.localized(), 220.dp
            ),
        ),
        val dateSelectedState: DateFilter = DateFilter(
            id = SearchFilters.LAST_THIRTY_DAYS,
            startDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.minus(DatePeriod(days = 30)).atStartOfDayIn(TimeZone.currentSystemDefault()),
            endDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.atStartOfDayIn(TimeZone.currentSystemDefault()) + (1.days - 1.milliseconds)
        ),
        val dateFilter: DateFilter = dateSelectedState,
        val statusState: List<CheckInStatus> = emptyList(),
        val paymentStatusState: List<CheckinPaymentStatus> = emptyList(),
        val ticketsLimit: Int = 10,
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
        val showDashboardPopup: Boolean = false,
        val tabSelected: Int = TAB_TICKETS,
        val ticketsAnalytic: TicketsAnalytics? = null,
        val statuses: List<CheckInStatus> = emptyList(),
        val paymentStatuses: List<CheckinPaymentStatus> = CheckinPaymentStatus.entries,
        val selectedDeviceGroup: DeviceTypes? = null,
        val showTillCount: Boolean = false,
        val tillOptionModal: StoreExpensesTypes? = null,
    ) {
    }

    /**
     * One-shot signals for the screen. Unlike State they are not kept, so a screen that subscribes
     * later does not see earlier events.
     */
    sealed class Events {
        data class OnNewTicket(val ticket: CheckInTicket): Events()

        data class OnOpenTicket(val ticket: CheckInTicket): Events()

        data object OnTicketsArchived : Events()

        data object OnReports: Events()

        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS,
        ): Events()

        data class OnUpdateStore(val store: Store): Events()
    }

    /**
     * Sets showDriversNotInstalled to the opposite of InstallerAssets.driversInstalled(), so the
     * flag is true exactly when that check reports the drivers missing.
     */
    internal suspend fun checkDrivers() {
        mutableState.update { it.copy(
            showDriversNotInstalled = !InstallerAssets.driversInstalled()
        ) }
    }

    /**
     * Fetches one page for the current query, filters and date range. An empty statusState or
     * paymentStatusState means nothing is chosen, so every known status is sent instead. With
     * offset null, the page starts at ticketsOffset and is appended. With an explicit offset, the
     * page replaces the list. For example, with ticketsLimit 20 and 20 tickets loaded,
     * onFetchMoreItems sets ticketsOffset to 20 and calls this with null, so rows 20 to 39 are
     * appended. Filter handlers pass 0 to reload from the top.
     */
    internal suspend fun getTickets(offset: Int? = null): Boolean {
        // One snapshot serves both the request and the later staleness check, so both compare the
        // same filters.
        val currentState = state.value
        val response = with(currentState) {
            checkinsRepository.getTicketsDashboard(
                storeId = store.id,
                search = query,
                statuses = if (statusState.isEmpty()) statuses else statusState,
                paymentStatuses = if (paymentStatusState.isEmpty()) paymentStatuses else paymentStatusState,
                since = dateSelectedState.startDate,
                until = dateSelectedState.endDate,
                first = ticketsLimit,
                offset = offset ?: ticketsOffset
            )

        }

        // Without an explicit offset the fetched rows are merged with the tickets already loaded
        val ticketsResult: List<CheckInTicket> = when(offset) {
            // The new page comes after the tickets already loaded.
            null -> currentState.tickets + response.rows
            else -> response.rows
        }

        // A page fetched for a query or filters changed meanwhile is dropped: the fetch that change
        // started sets the list, whichever answer comes last.
        val filters = { s: State -> listOf(s.query, s.statusState, s.paymentStatusState, s.dateSelectedState) }
        mutableState.update { if (filters(it) != filters(currentState)) it else it.copy(
            tickets = ticketsResult,
            totalRows = response.totalCount
        ) }

        // Loading is cleared even when the page was dropped as stale.
        mutableState.update { it.copy(loading = false) }

        // True when the server returned any rows, whether or not the staleness check kept them.
        return response.rows.isNotEmpty()
    }

    /**
     * Starts a new search from an empty list: selection and pagination are reset and the page size
     * becomes 20. It only updates State and does not call getTickets itself.
     */
    fun onSearch(query: String) {
        mutableState.update { it.copy(
            clearQuery = false,
            checkedRows = emptyList(),
            query = query,
            tickets = emptyList(),
            ticketsLimit = 20,
            ticketsOffset = 0
        ) }
    }

    /**
     * Pulses clearQuery: it is set true right away, then set back to false in the coroutine
     * together with the query captured before the pulse, and the list is reloaded from offset 0.
     * Status, payment-status and date filters are not touched here.
     */
    fun onResetFilters() {
        val query = state.value.query
        mutableState.update { it.copy(
            clearQuery = true
        ) }

        launchDefault(screenModelScope) {
            mutableState.update { it.copy(
                clearQuery = false,
                query = query
            ) }
            getTickets(0)
        }
    }

    fun onCheckAll() {
        // Works on one State snapshot. If every loaded ticket is already checked, all checks are
        // cleared; otherwise every loaded ticket is checked. With no tickets loaded, all() is
        // true, so the result is an empty selection. The checkAll flag is left as it was.
        launchDefault(screenModelScope) {
            with(state.value) {
                if (tickets.all { checkedRows.contains(it.id) }) {
                    mutableState.update {
                        it.copy(
                            checkedRows = emptyList()
                        )
                    }
                } else {
                    mutableState.update {
                        it.copy(
                            checkedRows = tickets.map { it.id }
                        )
                    }
                }
            }
        }
    }

    /**
     * Does nothing when createTicket returns null. On success, the list reload from offset 0 runs
     * in GlobalScope, which is not tied to screenModelScope. OnNewTicket is emitted right away,
     * without waiting for that reload.
     */
    fun onNewOrder() {
        launchDefault(screenModelScope) {
            checkinsRepository.createTicket(
                storeId = state.value.store.id,
                taxes = state.value.store.taxes
            )?.also { ticket ->
                GlobalScope.launch {
                    getTickets(0)
                }

                eventsMutableFlow.emit(Events.OnNewTicket(ticket))
            }

        }
    }

    fun onOpenTicket(ticket: CheckInTicket) {
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(Events.OnOpenTicket(ticket))
        }
    }

    /**
     * Serves infinite scroll. ticketsOffset becomes the number of loaded tickets and getTickets is
     * called without an offset, so the next page is appended. The finally block releases the lock
     * even when the fetch throws.
     */
    fun onFetchMoreItems() {
        launchDefault(screenModelScope) {
            if (ticketsMutex.tryLock()) {
                try {
                    mutableState.update { it.copy(
                        ticketsOffset = state.value.tickets.size
                    ) }

                    getTickets()
                } finally {
                    ticketsMutex.unlock()
                }
            }
        }
    }

    /**
     * The filter choice is saved through createTableFilter, with its name, start and end, before
     * State changes. Both dateSelectedState, which getTickets uses, and dateFilter take the new
     * value. Pagination restarts at offset 0 with a page size of 20.
     */
    fun onDateFilter(dateFilter: DateFilter) {
        launchDefault(screenModelScope) {
            checkinsRepository.createTableFilter(
                storeId = state.value.store.id,
                type = CheckinTableFilterTypes.DATE,
                feature = CheckinFeatureTypes.CHECK_INS,
                data = let {
                    with(state.value) {
                        TableFilterItem.Date(
                            storeId = store.id,
                            name = dateFilter.id.name,
                            startDate = dateFilter.startDate,
                            endDate = dateFilter.endDate
                        )
                    }
                }
            )


            mutableState.update {
                it.copy(
                    clearQuery = false,
                    checkedRows = emptyList(),
                    tickets = emptyList(),
                    dateSelectedState = dateFilter,
                    dateFilter = dateFilter,
                    ticketsLimit = 20,
                    ticketsOffset = 0,
                    isDateRange = dateFilter.id == SearchFilters.DATE_RANGE,
                    fromDateValid = ErrorStatus.NONE,
                    toDateValid = ErrorStatus.NONE,
                    errorMessage = ""
                )
            }
            getTickets(0)

            // Custom from and to dates are cleared only after the reload, and only when the new
            // filter is not a date range, so a DATE_RANGE choice keeps its typed dates.
            if (dateFilter.id != SearchFilters.DATE_RANGE) {
                mutableState.update { it.copy(
                    fromDate = null,
                    toDate = null,
                    fromDateValid = ErrorStatus.NONE,
                    toDateValid = ErrorStatus.NONE
                ) }
            }
        }
    }

    /**
     * values are status ids. Each id found among state.statuses becomes a CheckInStatus, and ids
     * with no match are dropped from the local filter, though the saved table filter keeps every
     * id as a string. For example, ids 1 and 7 with only status 1 known give a statusState of one
     * entry, while the saved filter holds both. An empty result makes getTickets send all
     * statuses.
     */
    fun onStatusFilter(values: List<Int>) {
        val statuses = mutableListOf<CheckInStatus>()
        with(values) {
            forEach { item ->
                state.value.statuses.find { it.id == item }?.also { status ->
                    statuses.add(status)
                }
            }
        }

        launchDefault(screenModelScope) {
            checkinsRepository.createTableFilter(
                storeId = state.value.store.id,
                type = CheckinTableFilterTypes.STATUS,
                feature = CheckinFeatureTypes.CHECK_INS,
                data = let {
                    with(state.value) {
                        TableFilterItem.Status(
                            storeId = store.id,
                            status = values.map { it.toString() }
                        )
                    }
                }
            )
            mutableState.update { it.copy(
                checkedRows = emptyList(),
                tickets = mutableListOf(),
                statusState = statuses,
                ticketsOffset = 0
            ) }
            getTickets(0)
        }
    }

    /**
     * Keeps only values present in state.paymentStatuses, which defaults to every
     * CheckinPaymentStatus entry. The saved filter stores each value's toString() form. Like
     * onStatusFilter and unlike onDateFilter, this leaves ticketsLimit unchanged.
     */
    fun onPaymentStatusFilter(values: List<CheckinPaymentStatus>) {
        val statuses = mutableListOf<CheckinPaymentStatus>()
        with(values) {
            forEach { item ->
                state.value.paymentStatuses.find { it == item }?.also { status ->
                    statuses.add(status)
                }
            }
        }

        launchDefault(screenModelScope) {
            checkinsRepository.createTableFilter(
                storeId = state.value.store.id,
                type = CheckinTableFilterTypes.PAYMENT_STATUS,
                feature = CheckinFeatureTypes.CHECK_INS,
                data = let {
                    with(state.value) {
                        TableFilterItem.Status(
                            storeId = store.id,
                            status = values.map { it.toString() }
                        )
                    }
                }
            )

            mutableState.update { it.copy(
                checkedRows = emptyList(),
                tickets = mutableListOf(),
                paymentStatusState = statuses,
                ticketsOffset = 0,
            ) }
            getTickets(0)
        }
    }

    /**
     * Only emits OnTicketsArchived; State is not changed here.
     */
    fun onTicketsArchived() {
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(Events.OnTicketsArchived)
        }
    }

    /**
     * Toggles one ticket id in checkedRows and sets checkAll when the selection size equals the
     * number of loaded tickets. With three loaded and two checked, checking the third gives size
     * 3, so checkAll becomes true; unchecking any one then gives 2 and false.
     */
    fun onCheck(item: CheckInTicket) {
        val toggledRows = state.value.checkedRows.let {
            val list = it.toMutableList()
            if (list.contains(item.id)) {
                list.filter { it != item.id }
            } else {
                list + item.id
            }
        }

        mutableState.update { it.copy(
            checkedRows = toggledRows,
            checkAll = toggledRows.size == state.value.tickets.size
        ) }
    }

    /**
     * After the server call, each loaded ticket whose id is in rows is removed, and totalRows
     * drops by one per removal: 50 with three loaded matches becomes 47. Ids in rows that are not
     * loaded change neither the list nor the count. The loop walks state.value.tickets while
     * removals go to a separate copy, so the list being walked is never modified.
     */
    fun onBulkArchive(rows: List<Int>) {
        launchDefault(screenModelScope) {
            checkinsRepository.updateTicketsStatus(
                ids = rows,
                status = CheckinTicketStatus.ARCHIVED
            )

            val list = state.value.tickets.toMutableList()

            with(list) {
                state.value.tickets.forEach {
                    if (rows.contains(it.id)) {
                        list.remove(it)

                        mutableState.update { it.copy(
                            totalRows = state.value.totalRows - 1
                        ) }

                    }
                }
            }

            mutableState.update { it.copy(
                tickets = list
            ) }
        }
    }

    /**
     * Every open or close resets the analytics tab to the tickets tab.
     */
    fun onTogglePopup(show: Boolean) {
        mutableState.update { it.copy(
            showDashboardPopup = show,
            tabSelected = TAB_TICKETS
        ) }
    }

    fun onToggleTillCount(show: Boolean) {
        if (show) {
            launchDefault(screenModelScope) {
                with(state.value) {
                    // The store is reloaded so till figures are current before the modal opens. If
                    // getStore returns null, the modal stays closed. The cash drawer chosen at
                    // sign-in is kept (the loaded store names none).
                    organizationRepository.getStore(
                        storeId = store.id
                    )?.also { store ->
                        mutableState.update { it.copy(
                            store = store.copy(cashDrawerId = store.cashDrawerId ?: it.store.cashDrawerId)
                        ) }

                        mutableState.update { it.copy(
                            showTillCount = true
                        ) }
                    }
                }
            }
        } else {
            // Closing needs no server call and takes effect at once.
            mutableState.update { it.copy(
                showTillCount = false
            ) }
        }
    }

    fun setAnalyticsTab(value: Int) {
        mutableState.update { it.copy(
            tabSelected = value
        ) }
    }

    /**
     * Maps a label to a date range by exact string match, and any other string falls back to the
     * current month. The range is computed from the local clock before the coroutine starts, so a
     * slow request still uses the moment of the call.
     */
    fun getTicketAnalytics(filter: String) {
        val currentDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

        val startDate = when (filter) {
            "Year to date" -> getYearDateRange(year = currentDate.year)
            "Last year" -> getYearDateRange(year = currentDate.year - 1)
            "Current Month" -> getMonthDateRange(month = currentDate.monthNumber, year = currentDate.year)
            "Previous Month" -> getPreviousMonth(month = currentDate.monthNumber, year = currentDate.year).let {
                getMonthDateRange(month = it.month, year = it.year)
            }
            else -> {
                getMonthDateRange(month = currentDate.monthNumber, year = currentDate.year)
            }
        }

        launchDefault(screenModelScope) {
            val response = checkinsRepository.getTicketsAnalytics(
                storeId = state.value.store.id,
                since = startDate.from,
                until = startDate.to
            )

            // The first device type in the answer becomes the selected group. A null response or
            // an empty device list sets it to null, replacing any earlier choice.
            val selectedDeviceType = response?.devices?.firstOrNull()?.deviceType

            mutableState.update { it.copy(
                ticketsAnalytic = response,
                selectedDeviceGroup = selectedDeviceType
            ) }
        }
    }

    fun setDeviceGroup(type: DeviceTypes) {
        mutableState.update { it.copy(
            selectedDeviceGroup = type
        ) }
    }

    /**
     * Updates the check-in inside its ticket in State before any server call, so the table shows
     * the new status at once. If ticketId is not among the loaded tickets, State is unchanged but
     * the server calls still run. updateCheckinStatus is called only when updateCheckInStatus
     * returns a result whose status id equals the requested one.
     */
    fun onChangeCheckinStatus(checkin: CheckIn, status: CheckInStatus, ticketId: Int) {
        launchDefault(screenModelScope) {
            val ticket = state.value.tickets.find { it.id == ticketId }

            ticket?.also { found ->
                mutableState.update { it.copy(
                    tickets = state.value.tickets.map { ticket ->
                        if (ticket.id == found.id) {
                            ticket.copy(
                                checkins = ticket.checkins.map { checkIn ->
                                    if (checkIn.id == checkin.id) {
                                        checkIn.copy(statusId = status.id)
                                    } else {
                                        checkIn
                                    }
                                }
                            )
                        } else {
                            ticket
                        }
                    }
                ) }
            }

            checkinsRepository.updateCheckInStatus(status)
                ?.also {
                    if (it.checkInStatus?.id == status.id) {
                        checkinsRepository.updateCheckinStatus(
                            userId = state.value.user.id,
                            storeId = state.value.store.verifiedId(),
                            checkin = checkin,
                            statusId = status.id
                        )
                    }
                }
        }
    }

    /**
     * Works out the new till balance from the chosen option, with a missing remainingInTill
     * counted as 0.0. With 450 expected, a TILL_COUNT of 500 counted and 200 deposited leaves 300,
     * and the discrepancy is 450 minus 500, that is -50. With 450 expected, MONEY_IN of 50 gives
     * 500 and MONEY_OUT of 50 gives 400.
     */
    fun createTillCount(
        countedInTill: Double = 0.0,
        deposited: Double = 0.0,
        tillOption: StoreExpensesTypes,
        moneyInOut: Double = 0.0,
        notes: String?
    ) {
        launchDefault(screenModelScope) {
            val expectedInTill = state.value.store.remainingInTill ?: 0.0
            val remainingInTill = when (tillOption) {
                StoreExpensesTypes.TILL_COUNT -> countedInTill - deposited
                StoreExpensesTypes.MONEY_IN -> expectedInTill + moneyInOut
                StoreExpensesTypes.MONEY_OUT -> expectedInTill - moneyInOut
            }

            // With no cashDrawerId, the coroutine returns before the request. No notification is
            // sent and the final update below does not run, so the modal stays open. The when
            // blocks are exhaustive over StoreExpensesTypes, so a new option needs a branch here
            // and in the title and message choices.
            val res = checkinsRepository.createTillCount(
                storeId = state.value.store.id,
                cashDrawerId = state.value.store.cashDrawerId ?: return@launchDefault,
                expectedInTill = state.value.store.remainingInTill ?: 0.0,
                countedInTill = countedInTill,
                discrepancy = expectedInTill - countedInTill,
                deposited = deposited,
                remainingInTill = remainingInTill,
                tillOption = tillOption,
                moneyInOut = moneyInOut,
                notes = notes,
                userId = state.value.user.id
            )

            if (!res) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.something_went_wrong_oops.localized(),
                        message = MR.strings.notifications_unexpected_error_occurred.localized(),
                        type = NotificationType.ERROR
                    )
                )
            } else {
                // OnUpdateStore carries the store with the new balance. The same change reaches
                // State's own store in the update at the end.
                eventsMutableFlow.emit(Events.OnUpdateStore(state.value.store.copy(
                    remainingInTill = remainingInTill
                )))

                val title = when (tillOption) {
                    StoreExpensesTypes.TILL_COUNT -> AR.strings.till_count_successful.localized()
                    StoreExpensesTypes.MONEY_IN -> AR.strings.money_in_successful.localized()
                    StoreExpensesTypes.MONEY_OUT -> AR.strings.money_out_successful.localized()
                }

                val message = when (tillOption) {
                    StoreExpensesTypes.TILL_COUNT -> AR.strings.till_count_registered.localized()
                    StoreExpensesTypes.MONEY_IN -> AR.strings.money_in_registered.localized()
                    StoreExpensesTypes.MONEY_OUT -> AR.strings.money_out_registered.localized()
                }

                eventsMutableFlow.emit(
                    Events.Notification(
                        title = title,
                        message = message,
                        type = NotificationType.SUCCESS
                    )
                )
            }

            // This runs on both outcomes, so the modal closes even after an error notification. The
            // local store takes the new remainingInTill only when the server accepted it.
            mutableState.update { it.copy(
                store = if (res) state.value.store.copy(remainingInTill = remainingInTill) else state.value.store,
                showTillCount = false,
                tillOptionModal = null
            ) }
        }
    }

    fun onReports() {
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(Events.OnReports)
        }
    }

    /**
     * Sets which till option modal is shown. null closes it, which createTillCount also does when
     * it finishes.
     */
    fun handleTillModal(option: StoreExpensesTypes?) {
        mutableState.update { it.copy(
            tillOptionModal = option
        ) }
    }
}

/** Lets this package's extension functions update the screen model's state. */
internal val TicketsDashboardScreenModel.mutableState get() = stateFlow
