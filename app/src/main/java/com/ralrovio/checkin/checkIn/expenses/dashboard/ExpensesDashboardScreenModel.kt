/*
 * Drives the store expenses dashboard. It keeps the till history for a date range, records till
 * counts and cash movements, and exports the range to CSV. A single StateScreenModel holds State,
 * and a flow started in init reloads the first page whenever the date filter changes, starting
 * with the current calendar month. Writes go through CheckInRepository and then refresh the list,
 * while notifications and store updates go out on eventsFlow for the screen to handle. Before the
 * till dialog opens, the store is read again from OrganizationRepository so the dialog starts from
 * the latest remainingInTill.
 */
package com.ralrovio.checkin.checkIn.expenses.dashboard

import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StoreExpensesTypes
import com.adcentral.client.model.core.StoreTillCount
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.formatShortV6
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.base.util.exportCsv
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.TableColumn
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.coroutines.launchIO
import com.ralrovio.csv.Csv
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import java.io.File
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * Starts with only user and store in State; the date filter, list, offset and dialog flags are
 * filled in by the init block and the methods below.
 */
class ExpensesDashboardScreenModel(
    user: User,
    store: Store,
    private val checkinRepository: CheckInRepository,
    private val organizationRepository: OrganizationRepository,
) : StateScreenModel<ExpensesDashboardScreenModel.State>(
    initialState = State(user, store),
) {
    /**
     * tableColumns holds ten headings in the same order as the CSV header built in onDownloadCsv.
     * offset counts how many expenses paged loads have appended, and storeExpenses is kept sorted
     * newest first.
     */
    data class State(
        val user: User,
        val store: Store,
        val dateFilter: DateFilter? = null,
        val showTillCount: Boolean = false,
        val tillOptionModal: StoreExpensesTypes? = null,
        val storeExpenses: List<StoreTillCount> = listOf(),
        val tableColumns: List<TableColumn> = listOf(
            TableColumn(
                text = AR.strings.date_and_time.localized(),
                width = 180.dp
            ),
            TableColumn(
                text = AR.strings.expected_in_till.localized(),
                width = 110.dp
            ),
            TableColumn(
                text = AR.strings.counted_in_till.localized(),
                width = 110.dp
            ),
            TableColumn(
                text = AR.strings.discrepancy.localized(),
                width = 100.dp
            ),
            TableColumn(
                text = AR.strings.deposited.localized(),
                width = 100.dp
            ),
            TableColumn(
                text = AR.strings.action.localized(),
                width = 140.dp
            ),
            TableColumn(
                text = AR.strings.money_in_out.localized(),
                width = 110.dp
            ),
            TableColumn(
                text = AR.strings.remaining_in_till.localized(),
                width = 130.dp
            ),
            TableColumn(
                text = AR.strings.notes.localized(),
                width = 360.dp
            ),
            TableColumn(
                text = AR.strings.created_by.localized(),
                width = 140.dp
            ),
        ),
        val offset: Int = 0
    )

    /**
     * One-shot messages for the screen, kept out of State so they are delivered once instead of
     * being part of what the screen redraws from.
     */
    sealed class Events {
        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS
        ) : Events()
        // Carries the store with its new remainingInTill after a successful till entry, so a
        // collector of eventsFlow can replace its own copy of the store.
        data class OnUpdateStore(val store: Store) : Events()
    }

    /**
     * Built with default arguments, so there is no replay or buffer: emit waits until every
     * current collector takes the event, and an event sent while nobody collects is lost.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow: SharedFlow<Events> = eventsMutableFlow.asSharedFlow()

    /**
     * Held around each reload triggered by a date-filter change in init.
     */
    private val expensesMutex = Mutex()

    init {
        // Watch for changes to date filter and fetch expenses
        launchDefault(screenModelScope) {
            // Depending on timing, the collector may first see the null initial filter, for which
            // fetchStoreExpenses does nothing, and then the month filter set below. mapLatest
            // cancels a block still waiting when a newer filter arrives, and distinctUntilChanged
            // skips a filter equal to the previous one, such as the same range picked twice.
            state.map { it.dateFilter }.distinctUntilChanged().mapLatest {
                expensesMutex.withLock {
                    fetchStoreExpenses(false)
                }
            }.collect()
        }

        // Worked example: at 10:00 local time on 15 March, the range runs from 1 March 00:00 to 31
        // March 23:59:59.999 in the system time zone. In December, adding one month rolls over to
        // 1 January of the next year.
        val timezone = TimeZone.currentSystemDefault()
        val currentDate = Clock.System.now().toLocalDateTime(timezone)
        // The first day of the current month at local midnight.
        val currentStartOfMonth = LocalDate(currentDate.year, currentDate.monthNumber, 1)
            .atStartOfDayIn(timezone)
        // The first day of the next month at local midnight.
        val nextStartOfMonth = LocalDate(currentDate.year, currentDate.monthNumber, 1)
            .plus(DatePeriod(months = 1)).atStartOfDayIn(timezone)
        // endDate is 1 ms before the next month starts, so it is the last millisecond of the
        // month's last day and the next month's first instant stays out of the range.
        mutableState.update {
            it.copy(
                dateFilter = DateFilter(
                    id = SearchFilters.CURRENT_MONTH,
                    startDate = currentStartOfMonth,
                    endDate = nextStartOfMonth.minus(1.milliseconds)
                )
            )
        }
    }

    /**
     * Handles the selection and change of date filters from the dashboard UI.
     *
     * When `dateFilter` is provided, merges it into the current state.
     *
     * @param dateFilter The selected [DateFilter] containing the new start and end dates.
     */
    fun onDateFilter(dateFilter: DateFilter) {
        // Replacing dateFilter is all that is needed: the flow in init sees the change and reloads
        // the first page, which resets offset.
        mutableState.update {
            it.copy(dateFilter = dateFilter)
        }
    }

    /**
     * Records one till entry. Every amount defaults to 0.0, so a caller passes only the fields its
     * option uses. The new remaining amount is computed from the store's current remainingInTill,
     * which onToggleTillCount refreshes before the dialog opens.
     */
    fun createTillCount(
        countedInTill: Double = 0.0,
        deposited: Double = 0.0,
        tillOption: StoreExpensesTypes,
        moneyInOut: Double = 0.0,
        notes: String?
    ) {
        launchDefault(screenModelScope) {
            // A store with no remainingInTill is treated as an empty till.
            val expectedInTill = state.value.store.remainingInTill ?: 0.0
            // Calculate final remaining in minus deposit amount
            val newRemainingInTill = when (tillOption) {
                StoreExpensesTypes.TILL_COUNT -> countedInTill - deposited  // Counted amount minus deposit
                StoreExpensesTypes.MONEY_IN -> expectedInTill + moneyInOut  // add money to remaining
                StoreExpensesTypes.MONEY_OUT -> expectedInTill - moneyInOut  // Subtract money to remaining
            }
            // With no cash drawer the coroutine stops here, before any request, notification or
            // state change, so the dialog stays open.
            val cashDrawerId = state.value.store.cashDrawerId ?: return@launchDefault
            // discrepancy is expected minus counted for every option. For MONEY_IN and MONEY_OUT,
            // where countedInTill defaults to 0.0, it therefore equals the whole expected amount,
            // e.g. 200.
            val result = checkinRepository.createTillCount(
                storeId = state.value.store.id,
                cashDrawerId = cashDrawerId,
                expectedInTill = state.value.store.remainingInTill ?: 0.0,
                countedInTill = countedInTill,
                discrepancy = expectedInTill - countedInTill,
                deposited = deposited,
                remainingInTill = newRemainingInTill,
                tillOption = tillOption,
                moneyInOut = moneyInOut,
                notes = notes,
                userId = state.value.user.id
            )

            // The repository reports success as a Boolean. On false, the only event sent is the
            // error notification.
            if (!result) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.something_went_wrong_oops.localized(),
                        message = MR.strings.notifications_unexpected_error_occurred.localized(),
                        type = NotificationType.ERROR
                    )
                )
            } else {
                // Update local store state with new amount
                eventsMutableFlow.emit(
                    Events.OnUpdateStore(
                        state.value.store.copy(remainingInTill = newRemainingInTill)
                    )
                )
                // Title and message are chosen from the same option that picked the calculation
                // above.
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
                        type = NotificationType.SUCCESS,
                    )
                )
                // Reloads the first page so the new entry appears at the top. It runs in its own
                // coroutine, so the state update below does not wait for it.
                fetchStoreExpenses(false)
            }
            // Runs after either branch: it closes the till dialog and the option modal and writes
            // newRemainingInTill into the local store.
            mutableState.update {
                it.copy(
                    store = state.value.store.copy(remainingInTill = newRemainingInTill),
                    showTillCount = false,
                    tillOptionModal = null
                )
            }
        }
    }

    /**
     * Opening waits for a fresh store before showing the dialog, so the expected amount is the
     * latest one the repository returns; closing happens at once.
     */
    fun onToggleTillCount(show: Boolean) {
        if (show) {
            launchDefault(screenModelScope) {
                // If getStore returns null, the dialog stays closed and no notification is sent.
                organizationRepository.getStore(state.value.store.id)?.let { store ->
                    mutableState.update { it.copy(store = store) }
                    mutableState.update { it.copy(showTillCount = true) }
                }
            }
        } else {
            mutableState.update { it.copy(showTillCount = false) }
        }
    }

    /**
     * Passing null closes the option modal.
     */
    fun handleTillModal(option: StoreExpensesTypes?) {
        mutableState.update { it.copy(tillOptionModal = option) }
    }

    /**
     * Writes every expense in the current date range, not only the loaded pages, to a temporary
     * CSV, then asks Csv.saveCsv to place it at the chosen destination and sends a notification
     * with the outcome.
     */
    fun onDownloadCsv(destinationPath: String) {
        launchIO(screenModelScope) {
            val fileName = "Store-Expenses.csv"
            val storeExpenses = getAllStoreExpenses()
            // "$" is used whenever store.country or its currencyPrefix yields null.
            val currencyPrefix = state.value.store.country?.currencyPrefix ?: "$"
            // Each row has ten cells in header order. Counted, discrepancy and deposited are
            // filled only for TILL_COUNT, and the money in/out amount only for MONEY_IN and
            // MONEY_OUT; other cells show "-". Remaining in till is written without the currency
            // prefix. Blank notes become "-", and commas inside notes are replaced with spaces.
            val data = storeExpenses.map {
                listOf(
                    it.created?.formatShortV6() ?: "-",
                    currencyPrefix + (it.expectedInTill?.format2Decimals() ?: "0.00"),
                    if (it.expensesTypes == StoreExpensesTypes.TILL_COUNT)
                        currencyPrefix + (it.countedInTill?.format2Decimals() ?: "0.00") else "-",
                    if (it.expensesTypes == StoreExpensesTypes.TILL_COUNT)
                        currencyPrefix + (it.discrepancy?.format2Decimals() ?: "0.00") else "-",
                    if (it.expensesTypes == StoreExpensesTypes.TILL_COUNT)
                        currencyPrefix + (it.deposited?.format2Decimals() ?: "0.00") else "-",
                    when (it.expensesTypes) {
                        StoreExpensesTypes.TILL_COUNT -> AR.strings.till_count.localized()
                        StoreExpensesTypes.MONEY_IN -> AR.strings.money_in.localized()
                        StoreExpensesTypes.MONEY_OUT -> AR.strings.money_out.localized()
                    },
                    when (it.expensesTypes) {
                        StoreExpensesTypes.MONEY_IN,
                        StoreExpensesTypes.MONEY_OUT -> currencyPrefix + (it.moneyInOut?.format2Decimals()
                            ?: "0.00")

                        else -> "-"
                    },
                    it.remainingInTill?.format2Decimals() ?: "0.00",
                    it.notes?.ifBlank { "-" }?.replace(",", " ") ?: "-",
                    it.userName ?: "-"
                )
            }
            // On Windows the file goes straight into Resources.temp; on other systems it goes into
            // that folder's assets subfolder.
            val filePath = when (Environment.os) {
                OS.WINDOWS -> File("${Resources.temp}/$fileName").path
                else -> File("${Resources.temp}/assets/$fileName").path
            }
            val header = listOf(
                AR.strings.date_and_time.localized(),
                AR.strings.expected_in_till.localized(),
                AR.strings.counted_in_till.localized(),
                AR.strings.discrepancy.localized(),
                AR.strings.deposited.localized(),
                AR.strings.action.localized(),
                AR.strings.money_in_out.localized(),
                AR.strings.remaining_in_till.localized(),
                AR.strings.notes.localized(),
                AR.strings.created_by.localized()
            )
            exportCsv(
                rows = data, path = filePath,
                header = header
            )

            // Only a return value of 1 is treated as success by the notification below; any other
            // value gives the error title, message and type.
            val result = Csv.saveCsv(Resources.temp, destinationPath, fileName)

            eventsMutableFlow.emit(
                Events.Notification(
                    title = if (result == 1) MR.strings.download_successful_yes.localized() else MR.strings.download_error.localized(),
                    message = if (result == 1) MR.strings.saved_to_use.localized() else MR.strings.failed_to_download.localized(),
                    type = if (result == 1) NotificationType.SUCCESS else NotificationType.ERROR
                )
            )
        }
    }

    /**
     * Fetches a list of store expenses from the check-in repository based on the given filters
     * and updates the current state with the retrieved expenses.
     *
     *
     * @param fetch Determines if new (fetch data) or reset (fresh data)
     */
    fun fetchStoreExpenses(fetch: Boolean = true) {
        // With no filter, nothing is requested. Pages hold 20 records: fetch true continues from
        // offset, and fetch false loads the first page again and replaces the list.
        if (state.value.dateFilter != null) {
            launchDefault(screenModelScope) {
                val dateFilter = state.value.dateFilter ?: return@launchDefault
                val storeExpenses = checkinRepository.getStoreExpenses(
                    storeId = state.value.store.id,
                    since = dateFilter.startDate,
                    until = dateFilter.endDate,
                    offset = if (fetch) state.value.offset else 0,
                    limit = 20
                )
                mutableState.update {
                    // Drops the result if the filter changed while the request was running, so a
                    // late reply for an old range cannot overwrite the list for the new one.
                    if (it.dateFilter != dateFilter) return@update it
                    // Example: with offset 20, fetch true and 15 records returned, the records are
                    // merged with the loaded list and offset becomes 35. With fetch false, the 20
                    // new records replace the list and offset goes back to 0.
                    val allExpenses = if (fetch) {
                        storeExpenses + state.value.storeExpenses
                    } else storeExpenses
                    // distinctBy keeps the first copy of each id, which is the newly fetched one
                    // because it comes first in allExpenses. A page loaded twice therefore does
                    // not show twice, and the sort then puts the newest created first.
                    it.copy(
                        storeExpenses = allExpenses
                            .distinctBy { expense -> expense.id }
                            .sortedByDescending { expense -> expense.created },
                        offset = if (fetch) it.offset + storeExpenses.size else 0
                    )
                }
            }
        }
    }

    /**
     * Fetches and aggregates all store expenses data by making consecutive paginated API calls.
     *
     * @return A list of [StoreTillCount] containing all available expense records
     */
    private suspend fun getAllStoreExpenses() = coroutineScope {
        // Collects every page in memory before returning, so a long range means one large list.
        val storeExpenses = mutableListOf<StoreTillCount>()
        // Ensure we have a valid date filter before proceeding with data fetching
        state.value.dateFilter ?: return@coroutineScope storeExpenses

        // With pages of 100, 230 records take four calls: 100, then 100, then 30, then an empty
        // page that ends the loop.
        val limit = 100
        var offset = 0  // Track current pagination offset

        while (true) {
            val data = checkinRepository.getStoreExpenses(
                storeId = state.value.store.id,
                since = state.value.dateFilter!!.startDate,
                until = state.value.dateFilter!!.endDate,
                offset = offset,
                limit = limit
            )

            storeExpenses.addAll(data)
            // The offset advances by the number actually returned, and the loop stops only on an
            // empty page, so a short final page still costs one more request.
            offset += data.size  // Update pagination offset

            // No more data to fetch
            if (data.isEmpty()) break

        }

        // Returned in the order the repository sent the pages; unlike fetchStoreExpenses, no
        // duplicates are removed and nothing is sorted.
        storeExpenses
    }
}
