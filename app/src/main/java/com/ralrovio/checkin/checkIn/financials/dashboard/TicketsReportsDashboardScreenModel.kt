/*
 * Drives a store's financial reports dashboard by holding one immutable State in a Voyager
 * StateScreenModel, choosing a date range and a report, loading totals or paged detail rows from
 * CheckInRepository, and writing the selected report to a CSV file. On start, init sets a
 * current-month range, swaps in the last saved date filter when one can be read, and then calls
 * setReport, which needs a date filter already in state. setReport, onDateFilter and
 * onFetchMoreItems each launch coroutines in screenModelScope that read state.value and write back
 * through mutableState.update. The paged fetchers replace a list when given an offset and append
 * to it when not. CSV export fetches all pages at 50 rows each and reports the outcome as a
 * one-shot Notification on eventsFlow.
 */
package com.ralrovio.checkin.checkIn.financials.dashboard

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.CheckinTableFilterTypes
import com.adcentral.client.model.checkin.PaymentDetail
import com.adcentral.client.model.checkin.PaymentsSummary
import com.adcentral.client.model.checkin.SalesDetail
import com.adcentral.client.model.checkin.SalesSummary
import com.adcentral.client.model.checkin.TableFilterItem
import com.adcentral.client.model.checkin.TaxSummary
import com.adcentral.client.model.checkin.TicketsReports
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.payment.PaymentTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.formatShortV6
import com.ralrovio.checkin.base.getLastDayOfMonth
import com.ralrovio.checkin.base.uiControls.getDateFilter
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.TableColumn
import com.ralrovio.checkin.model.checkIn.getDescription
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.csv.Csv
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * Takes the store whose reports are shown and the repository that every fetch goes through. The
 * initial State carries only the store, so loading starts true and no date filter exists until
 * init fills one in.
 */
class TicketsReportsDashboardScreenModel(
    store: Store,
    internal val checkinRepository: CheckInRepository
) : StateScreenModel<TicketsReportsDashboardScreenModel.State>(
    State(store = store),
) {
    /**
     * The single snapshot the screen renders; every change is a copy made through
     * mutableState.update. dateFilter defaults to dateSelectedState, and each update in this class
     * sets both to the same value. Summary fetches read dateFilter, while detail fetches read
     * dateSelectedState. Each detail list has its own limit of 20 rows per screen page and its own
     * offset, which is the number of rows already loaded when more rows are requested.
     */
    data class State(
        val loading: Boolean = true,
        val store: Store,
        val reportSelected: TicketsReports? = null,
        val dateSelectedState: DateFilter? = null,
        val dateFilter: DateFilter? = dateSelectedState,
        val isDateRange: Boolean = false,
        val fromDate: Instant? = null,
        val toDate: Instant? = null,
        val fromDateValid: ErrorStatus = ErrorStatus.NONE,
        val toDateValid: ErrorStatus = ErrorStatus.NONE,
        val errorMessage: String = "",
        val clearQuery: Boolean = false,
        val salesSummary: SalesSummary? = null,
        val paymentsSummary: PaymentsSummary? = null,
        val salesDetail: List<SalesDetail> = emptyList(),
        val salesDetailLimit: Int = 20,
        val salesDetailOffset: Int = 0,
        val taxesDetail: List<TaxSummary> = emptyList(),
        val taxesDetailLimit: Int = 20,
        val taxesDetailOffset: Int = 0,
        val columns: List<TableColumn> = emptyList(),
        val reportLoading: Boolean = false,
        val paymentsDetail: List<PaymentDetail> = emptyList(),
        val paymentsDetailLimit: Int = 20,
        val paymentsDetailOffset: Int = 0,
        val showDownloadDialog: Boolean = false,
    )

    /**
     * One-shot signals for the screen, sent on eventsFlow instead of being stored in State.
     */
    sealed class Events {
        data object OnBack : Events()

        /**
         * Carries the localized title and message of an outcome, such as a CSV export. type
         * defaults to SUCCESS.
         */
        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS,
        ) : Events()
    }

    /**
     * Each detail list has its own lock, so loading more sales rows never blocks loading tax or
     * payment rows. onFetchMoreItems only calls tryLock, so a request made while the same list is
     * still loading is dropped rather than queued.
     */
    private val salesDetailMutex = Mutex()
    private val taxDetailMutex = Mutex()
    private val paymentsDetailMutex = Mutex()
    /**
     * Created with no replay and no extra buffer, so emit waits for active collectors, and an
     * event sent while nothing is collecting is lost.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    /**
     * Read-only view of the events, for the screen to collect.
     */
    val eventsFlow: SharedFlow<Events> = eventsMutableFlow.asSharedFlow()

    /**
     * Sets the default range, then applies the saved one, then loads the summary. setReport reads
     * dateFilter with !!, so it must run after a filter is in state.
     */
    init {
        screenModelScope.launchDefault {
            // Calendar fields come from the device's current time zone, so the month bounds are
            // local midnights converted into instants.
            val timeZone = TimeZone.currentSystemDefault()
            val now = Clock.System.now()
            val today = now.toLocalDateTime(timeZone)
            val startToday = today.date.atStartOfDayIn(timeZone)
            // The start of the month is local midnight on the 1st of the current month.
            val monthStart = LocalDate(today.year, today.monthNumber, 1)
            // The instant of that local midnight is the inclusive start of the THIS_MONTH range.
            val firstDayOfMonth = monthStart.atStartOfDayIn(timeZone)
            // The end instant is local midnight on the 1st of the next month minus one
            // millisecond, i.e. 23:59:59.999 on the last day, so the range ends inside the month.
            val endOfMonth = monthStart.plus(DatePeriod(months = 1)).atStartOfDayIn(timeZone)
                .minus(1.toDuration(DurationUnit.MILLISECONDS))
            // Clears loading and stores the same this-month filter as both the selected and the
            // active range, so summary and detail fetches see one range.
            mutableState.update {
                it.copy(
                    loading = false,
                    dateSelectedState = DateFilter(
                        id = SearchFilters.THIS_MONTH,
                        startDate = firstDayOfMonth,
                        endDate = endOfMonth
                    ),
                    dateFilter = DateFilter(
                        id = SearchFilters.THIS_MONTH,
                        startDate = firstDayOfMonth,
                        endDate = endOfMonth
                    ),
                )
            }
            // The date filter chosen last (saved by onDateFilter) replaces the default; a custom
            // range keeps its saved dates.
            runCatching { checkinRepository.findTableFilterByFeature(state.value.store.id, CheckinFeatureTypes.REPORTS) }.getOrDefault(emptyList())
                .firstNotNullOfOrNull { it.data as? TableFilterItem.Date }?.let { saved ->
                    SearchFilters.getByName(saved.type)?.let { id ->
                        val filter = if (id == SearchFilters.DATE_RANGE && saved.startDate != null && saved.endDate != null) {
                            // Both saved dates were checked for null in the condition just above.
                            // Any other saved type, and a range saved without both dates, is
                            // rebuilt from its id by getDateFilter.
                            DateFilter(id, saved.startDate!!, saved.endDate!!)
                        } else id.getDateFilter()
                        // Reached only when a saved Date item exists and its type names a known
                        // filter. A failed lookup, which runCatching turns into an empty list, or
                        // an unknown name from getByName leaves the this-month default in place.
                        // isDateRange is turned on only for a custom range.
                        mutableState.update { it.copy(dateSelectedState = filter, dateFilter = filter, isDateRange = id == SearchFilters.DATE_RANGE) }
                    }
                }
            // Opens the summary report for whichever range is now in state.
            setReport(TicketsReports.FINANCES_SUMMARY)
        }
    }

    /**
     * Maps each report to its localized tab title. The when has no else, so adding a
     * TicketsReports value fails to compile until it gets a title here.
     */
    fun TicketsReports.getDescription(): String {
        return when (this) {
            TicketsReports.FINANCES_SUMMARY -> AR.strings.summary.localized()
            TicketsReports.GROSS_SALES -> AR.strings.gross_sales.localized()
            TicketsReports.DISCOUNTS -> AR.strings.discounts.localized()
            TicketsReports.NET_SALES -> AR.strings.net_sales.localized()
            TicketsReports.TAXES -> AR.strings.taxes.localized()
            TicketsReports.TOTAL_SALES -> AR.strings.total_sales.localized()
            TicketsReports.PAYMENTS -> AR.strings.payments.localized()
            TicketsReports.COST_GOOD_SOLD -> AR.strings.cost_of_goods_sold.localized()
            TicketsReports.GROSS_PROFIT -> AR.strings.gross_profit.localized()
        }
    }

    /**
     * Switches the visible report and loads its data. reportLoading is raised before the coroutine
     * starts, so the flag is already set when the call returns. reportSelected is written only
     * inside the coroutine.
     */
    fun setReport(report: TicketsReports) {
        mutableState.update {
            it.copy(reportLoading = true)
        }
        screenModelScope.launchDefault {
            mutableState.update {
                it.copy(reportSelected = report)
            }
            when (report) {
                // Loads the sales totals and then the payments totals, one after the other, for
                // dateFilter. It writes both in one update that clears loading and reportLoading
                // together.
                TicketsReports.FINANCES_SUMMARY -> {
                    val salesSummary = checkinRepository.getSalesSummary(
                        storeId = state.value.store.id,
                        startDate = state.value.dateFilter!!.startDate,
                        endDate = state.value.dateFilter!!.endDate
                    )
                    val paymentsSummary = checkinRepository.getPaymentsSummary(
                        storeId = state.value.store.id,
                        startDate = state.value.dateFilter!!.startDate,
                        endDate = state.value.dateFilter!!.endDate
                    )
                    mutableState.update {
                        it.copy(
                            loading = false,
                            salesSummary = salesSummary,
                            paymentsSummary = paymentsSummary,
                            reportLoading = false
                        )
                    }
                }

                // Detail reports fetch their first page with offset 0, which replaces the list
                // instead of appending to it. The else branch covers DISCOUNTS and the five other
                // sales-based reports; DISCOUNTS alone passes onlyDiscounts as true.
                TicketsReports.TAXES -> getTaxesDetail(0)
                TicketsReports.PAYMENTS -> getPaymentsDetail(0)
                else -> getSalesDetail(0, onlyDiscounts = report == TicketsReports.DISCOUNTS)
            }
        }
    }

    /**
     * Applies a new date range. It saves the range as the store's last reports filter, resets the
     * error fields and the sales paging, reloads all three detail lists and both summaries for the
     * new range, and clears custom dates when the new filter is not a custom range.
     */
    fun onDateFilter(dateFilter: DateFilter) {
        mutableState.update {
            it.copy(reportLoading = true)
        }
        screenModelScope.launchDefault {
            val storeId = state.value.store.id

            // Persist last selected filter
            checkinRepository.createTableFilter(
                storeId = storeId,
                type = CheckinTableFilterTypes.DATE,
                feature = CheckinFeatureTypes.REPORTS,
                data = TableFilterItem.Date(
                    storeId = state.value.store.id,
                    date = dateFilter.id.name,
                    startDate = dateFilter.startDate,
                    endDate = dateFilter.endDate
                ),
            )

            // The detail fetchers read dateSelectedState from state, so this update must land
            // before the fetches below. Only the sales paging is reset here, to limit 20 and
            // offset 0; the tax and payment fetches below rely on their explicit offset 0 instead.
            mutableState.update {
                it.copy(
                    dateSelectedState = dateFilter,
                    dateFilter = dateFilter,
                    isDateRange = dateFilter.id == SearchFilters.DATE_RANGE,
                    fromDateValid = ErrorStatus.NONE,
                    toDateValid = ErrorStatus.NONE,
                    errorMessage = "",
                    clearQuery = false,
                    salesDetail = emptyList(),
                    salesDetailLimit = 20,
                    salesDetailOffset = 0
                )
            }

            // Also empties the payment rows, so rows from the old range are not kept while the new
            // pages load.
            mutableState.update {
                it.copy(
                    salesDetail = emptyList(),
                    paymentsDetail = emptyList()
                )
            }
            // Offset 0 makes these fetches replace their lists rather than merge with rows from the
            // old range.
            getSalesDetail(0, onlyDiscounts = state.value.reportSelected == TicketsReports.DISCOUNTS)
            // All three lists reload whichever report is selected, so switching tabs afterward
            // shows rows for the new range. Each of these fetches also clears reportLoading when
            // it returns.
            getTaxesDetail(0)
            getPaymentsDetail(0)

            // The summaries reload after the lists and are read from dateFilter, which now holds
            // the new range.
            val salesSummary = checkinRepository.getSalesSummary(
                storeId = state.value.store.id,
                startDate = state.value.dateFilter!!.startDate,
                endDate = state.value.dateFilter!!.endDate
            )
            val paymentsSummary = checkinRepository.getPaymentsSummary(
                storeId = state.value.store.id,
                startDate = state.value.dateFilter!!.startDate,
                endDate = state.value.dateFilter!!.endDate
            )
            mutableState.update {
                it.copy(
                    salesSummary = salesSummary,
                    paymentsSummary = paymentsSummary,
                    reportLoading = false
                )
            }

            // Picking a preset drops any custom from and to dates along with their validation
            // states. A custom range keeps the dates that were entered.
            if (dateFilter.id != SearchFilters.DATE_RANGE) {
                mutableState.update {
                    it.copy(
                        fromDate = null,
                        toDate = null,
                        fromDateValid = ErrorStatus.NONE,
                        toDateValid = ErrorStatus.NONE
                    )
                }
            }
        }
    }

    /**
     * Loads the next page of the list behind the selected report. The offset is the number of rows
     * already loaded; for example, with 20 sales rows loaded the offset becomes 20, and the call
     * asks for up to 20 more rows starting there, which getSalesDetail then merges into the list.
     */
    fun onFetchMoreItems() {
        screenModelScope.launchDefault {
            when (state.value.reportSelected) {
                // The summary has no paged list, and with no report chosen there is nothing to
                // extend.
                null,
                TicketsReports.FINANCES_SUMMARY -> return@launchDefault
                TicketsReports.GROSS_SALES,
                TicketsReports.DISCOUNTS,
                TicketsReports.NET_SALES,
                TicketsReports.TOTAL_SALES,
                TicketsReports.GROSS_PROFIT,
                TicketsReports.COST_GOOD_SOLD -> {
                    // tryLock fails while an earlier request for the same list is still running,
                    // and the call then does nothing. The finally block releases the lock even if
                    // the fetch throws.
                    if (salesDetailMutex.tryLock()) {
                        try {
                            // The size is read inside the lock, so two overlapping requests cannot
                            // both use the same offset.
                            val offset = state.value.salesDetail.size
                            mutableState.update {
                                it.copy(salesDetailOffset = offset)
                            }
                            // No offset argument is passed, so getSalesDetail uses the
                            // salesDetailOffset just stored and appends the page instead of
                            // replacing the list.
                            getSalesDetail(
                                onlyDiscounts = state.value.reportSelected == TicketsReports.DISCOUNTS
                            )
                        } finally {
                            salesDetailMutex.unlock()
                        }
                    }
                }

                TicketsReports.TAXES -> {
                    if (taxDetailMutex.tryLock()) {
                        try {
                            // Same pattern for taxes: the offset is the loaded row count, and
                            // getTaxesDetail appends the page.
                            val offset = state.value.taxesDetail.size
                            mutableState.update {
                                it.copy(taxesDetailOffset = offset)
                            }
                            getTaxesDetail()
                        } finally {
                            taxDetailMutex.unlock()
                        }
                    }
                }

                TicketsReports.PAYMENTS -> {
                    if (paymentsDetailMutex.tryLock()) {
                        try {
                            // Same pattern for payments: the offset is the loaded row count, and
                            // getPaymentsDetail appends the page.
                            val offset = state.value.paymentsDetail.size
                            mutableState.update {
                                it.copy(paymentsDetailOffset = offset)
                            }
                            getPaymentsDetail()
                        } finally {
                            paymentsDetailMutex.unlock()
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the selected report to destinationPath as a CSV file: one header row of localized
     * column names, then every data row from getAllReportData, then a Notification event with the
     * result. Each header list must keep the same column order as its row builder; for example,
     * TAXES has two headers and two cells per row.
     */
    fun onReportCsv(destinationPath: String) {
        screenModelScope.launchDefault {
            val headerRow = when (state.value.reportSelected) {
                // The summary has no header because its rows carry their own section titles, so
                // the table's first row is an empty list.
                TicketsReports.FINANCES_SUMMARY -> listOf()

                TicketsReports.GROSS_SALES -> listOf(
                    AR.strings.sale_id.localized(),
                    AR.strings.date_and_time.localized(),
                    AR.strings.ticket_id.localized(),
                    AR.strings.product_name.localized(),
                    AR.strings.gross_sale.localized()
                )

                TicketsReports.DISCOUNTS -> listOf(
                    AR.strings.sale_id.localized(),
                    AR.strings.date_and_time.localized(),
                    AR.strings.ticket_id.localized(),
                    AR.strings.product_name.localized(),
                    AR.strings.gross_sale.localized(),
                    AR.strings.order_level_discounts.localized(),
                    AR.strings.net_sales.localized()
                )

                TicketsReports.NET_SALES -> listOf(
                    AR.strings.sale_id.localized(),
                    AR.strings.date_and_time.localized(),
                    AR.strings.ticket_id.localized(),
                    AR.strings.product_name.localized(),
                    AR.strings.net_sales.localized()
                )

                TicketsReports.TAXES -> listOf(
                    AR.strings.tax_rate.localized(),
                    AR.strings.amount.localized()
                )

                TicketsReports.TOTAL_SALES -> listOf(
                    AR.strings.sale_id.localized(),
                    AR.strings.date_and_time.localized(),
                    AR.strings.ticket_id.localized(),
                    AR.strings.product_name.localized(),
                    AR.strings.gross_sale.localized(),
                    AR.strings.discounts.localized(),
                    AR.strings.net_sales.localized(),
                    AR.strings.taxes.localized(),
                    AR.strings.total_sales.localized()
                )

                TicketsReports.PAYMENTS -> listOf(
                    AR.strings.transaction_id.localized(),
                    AR.strings.date_and_time.localized(),
                    AR.strings.ticket_id.localized(),
                    MR.strings.payment_method.localized(),
                    AR.strings.payment_details.localized(),
                    AR.strings.type.localized(),
                    AR.strings.amount.localized()
                )

                TicketsReports.COST_GOOD_SOLD -> listOf(
                    AR.strings.sale_id.localized(),
                    AR.strings.date_and_time.localized(),
                    AR.strings.ticket_id.localized(),
                    AR.strings.product_name.localized(),
                    AR.strings.cost.localized()
                )

                TicketsReports.GROSS_PROFIT -> listOf(
                    AR.strings.sale_id.localized(),
                    AR.strings.date_and_time.localized(),
                    AR.strings.ticket_id.localized(),
                    AR.strings.product_name.localized(),
                    AR.strings.net_sales.localized(),
                    AR.strings.cost.localized(),
                    AR.strings.gross_profit.localized()
                )

                else -> listOf()
            }
            // Rows are fetched after the header is built. For every report except the summary,
            // this pages through all rows in the range rather than using the rows loaded on
            // screen.
            val reportList = getAllReportData()
            // A return value of 1 is treated as success; any other value selects the error title,
            // message and type.
            val exported = Csv.createCSV(
                file = destinationPath,
                table = listOf(headerRow) + reportList
            )
            eventsMutableFlow.emit(
                Events.Notification(
                    title = if (exported == 1) {
                        MR.strings.download_successful_yes.localized()
                    } else {
                        MR.strings.download_error.localized()
                    },
                    message = if (exported == 1) {
                        MR.strings.saved_to_use.localized()
                    } else {
                        MR.strings.failed_to_download.localized()
                    },
                    type = if (exported == 1) {
                        NotificationType.SUCCESS
                    } else {
                        NotificationType.ERROR
                    }
                )
            )
        }
    }

    /**
     * Shows or hides the download dialog. Only the flag changes; the export itself runs through
     * onReportCsv.
     */
    fun handleDownloadCsvDialog(show: Boolean) {
        mutableState.update {
            it.copy(showDownloadDialog = show)
        }
    }

    /**
     * Exposes the protected MutableStateFlow inside the module, so writes made through it reach
     * the same flow the screen observes.
     */
    internal val stateUpdates get() = mutableState

    /**
     * Sends OnBack through eventsFlow for the screen to handle; nothing in State changes.
     */
    fun onBack() {
        screenModelScope.launchDefault {
            eventsMutableFlow.emit(Events.OnBack)
        }
    }

    /**
     * Loads one page of sales rows for dateSelectedState and stores it. A null offset appends a
     * page read from salesDetailOffset, while a number replaces the list with a page read from
     * that offset. Both loading flags are cleared after every call. Returns true when the page
     * held any rows.
     */
    internal suspend fun getSalesDetail(offset: Int? = null, onlyDiscounts: Boolean = false): Boolean {
        // One snapshot is read up front, so the request parameters and the merge base come from
        // the same state.
        val currentState = state.value
        val response = checkinRepository.getSalesDetails(
            storeId = currentState.store.id,
            startDate = currentState.dateSelectedState!!.startDate,
            endDate = currentState.dateSelectedState.endDate,
            offset = offset ?: currentState.salesDetailOffset,
            first = currentState.salesDetailLimit,
            onlyDiscounts = onlyDiscounts
        )
        // With an explicit offset the page replaces the list. With no offset it is merged with the
        // loaded rows. New rows are placed after existing ones, and distinctBy keeps the first
        // occurrence, so a saleId present in both keeps the already loaded row.
        val result = if (offset != null) {
            response
        } else {
            (currentState.salesDetail + response).distinctBy { it.saleId }
        }
        mutableState.update {
            it.copy(salesDetail = result)
        }
        // Clears both the screen-level and the report loading flags, so the first fetch after
        // start also ends the initial loading state.
        mutableState.update {
            it.copy(
                loading = false,
                reportLoading = false
            )
        }
        return response.isNotEmpty()
    }

    /**
     * Pages tax summary rows the same way getSalesDetail pages sales rows, except that appended
     * pages are joined as they are, with no de-duplication.
     */
    internal suspend fun getTaxesDetail(offset: Int? = null): Boolean {
        val currentState = state.value
        val response = checkinRepository.getTaxSummary(
            storeId = currentState.store.id,
            startDate = currentState.dateSelectedState!!.startDate,
            endDate = currentState.dateSelectedState.endDate,
            offset = offset ?: currentState.taxesDetailOffset,
            first = currentState.taxesDetailLimit
        )
        val result = if (offset != null) {
            response
        } else {
            // For example, 20 loaded rows plus a 5-row page give 25 rows, in the order the server
            // returned them.
            currentState.taxesDetail + response
        }
        mutableState.update {
            it.copy(taxesDetail = result)
        }
        mutableState.update {
            it.copy(
                loading = false,
                reportLoading = false
            )
        }
        return response.isNotEmpty()
    }

    /**
     * Pages payment rows the same way getSalesDetail pages sales rows. Appended pages are
     * de-duplicated by transactionId, and when an id repeats the row already loaded is kept.
     */
    internal suspend fun getPaymentsDetail(offset: Int? = null): Boolean {
        val currentState = state.value
        val response = checkinRepository.getPaymentsDetail(
            storeId = currentState.store.id,
            startDate = currentState.dateSelectedState!!.startDate,
            endDate = currentState.dateSelectedState.endDate,
            offset = offset ?: currentState.paymentsDetailOffset,
            first = currentState.paymentsDetailLimit
        )
        val result = if (offset != null) {
            response
        } else {
            (currentState.paymentsDetail + response).distinctBy { it.transactionId }
        }
        mutableState.update {
            it.copy(paymentsDetail = result)
        }
        mutableState.update {
            it.copy(
                loading = false,
                reportLoading = false
            )
        }
        return response.isNotEmpty()
    }

    /** A payments row as the CSV writes it; the Payments tab shows the same rows. */
    internal fun paymentRow(report: PaymentDetail, currency: String): List<String> {
        // Cash payments and cash refunds show the cash register label followed by 1; every other
        // type shows the payment's note. Both whens are expressions with no else, so a new
        // PaymentTypes value must be placed in each one before the code compiles.
        val paymentDetail = when (report.typePayment) {
            PaymentTypes.CASH, PaymentTypes.CASH_REFUND -> "${AR.strings.cash_register.localized()} 1"

            PaymentTypes.CARD,
            PaymentTypes.CARD_REFUND,
            PaymentTypes.PAYPAL,
            PaymentTypes.LINK,
            PaymentTypes.TRANSFER,
            PaymentTypes.CHECK,
            PaymentTypes.OTHER,
            PaymentTypes.PAYPAL_REFUND,
            PaymentTypes.LINK_REFUND,
            PaymentTypes.TRANSFER_REFUND,
            PaymentTypes.CHECK_REFUND,
            PaymentTypes.OTHER_REFUND -> report.note
        }
        // The types listed in the second branch are labelled refund, and all others are labelled
        // payment.
        val type = when (report.typePayment) {
            PaymentTypes.CASH,
            PaymentTypes.CASH_REFUND,
            PaymentTypes.CARD,
            PaymentTypes.PAYPAL,
            PaymentTypes.LINK,
            PaymentTypes.TRANSFER,
            PaymentTypes.CHECK,
            PaymentTypes.OTHER -> AR.strings.payment.localized()

            PaymentTypes.CARD_REFUND,
            PaymentTypes.PAYPAL_REFUND,
            PaymentTypes.LINK_REFUND,
            PaymentTypes.TRANSFER_REFUND,
            PaymentTypes.CHECK_REFUND,
            PaymentTypes.OTHER_REFUND -> AR.strings.refund.localized()
        }
        // Seven cells in the order of the PAYMENTS header. Ids are upper-cased, a missing time
        // becomes an empty cell, and the amount is prefixed with the currency.
        return listOf(
            report.transactionId.uppercase(),
            report.createTime?.formatShortV6() ?: "",
            report.uuid.uppercase(),
            report.typePayment.getDescription().localized(),
            paymentDetail,
            type,
            "$currency${report.amount.format2Decimals()}",
        )
    }

    /**
     * Builds the CSV body rows for the selected report. The currency prefix comes from the store's
     * country and falls back to $ when that chain gives null. Summary figures come from fresh
     * summary calls on dateFilter, while detail reports page through all rows of
     * dateSelectedState. A null report yields no rows.
     */
    private suspend fun getAllReportData(): List<List<String>> = coroutineScope {
        val currency = state.value.store.country?.currencyPrefix ?: "$"
        when (state.value.reportSelected) {
            TicketsReports.FINANCES_SUMMARY -> {
                val salesSummary = checkinRepository.getSalesSummary(
                    storeId = state.value.store.id,
                    startDate = state.value.dateFilter!!.startDate,
                    endDate = state.value.dateFilter!!.endDate
                )
                val paymentsSummary = checkinRepository.getPaymentsSummary(
                    storeId = state.value.store.id,
                    startDate = state.value.dateFilter!!.startDate,
                    endDate = state.value.dateFilter!!.endDate
                )
                // Three sections (sales, payments and gross profit), each a title row followed by
                // label and amount rows, separated by a one-cell empty row. A missing summary or
                // figure prints as the prefix plus 0.00. Discounts put the minus sign before the
                // prefix, giving -$ and then the amount when the prefix is $.
                listOf(
                    listOf(AR.strings.sales.localized()),
                    listOf(
                        AR.strings.gross_sale.localized(),
                        "${currency}${
                            salesSummary?.grossSales?.format2Decimals() ?: "0.00"
                        }"
                    ),
                    listOf(
                        AR.strings.discounts.localized(),
                        "-${currency}${
                            salesSummary?.discounts?.format2Decimals() ?: "0.00"
                        }"
                    ),
                    listOf(
                        AR.strings.net_sales.localized(),
                        "${currency}${
                            salesSummary?.netSales?.format2Decimals() ?: "0.00"
                        }"
                    ),
                    listOf(
                        AR.strings.taxes.localized(),
                        "${currency}${
                            salesSummary?.taxes?.format2Decimals() ?: "0.00"
                        }"
                    ),
                    listOf(
                        AR.strings.total_sales.localized(),
                        "${currency}${
                            salesSummary?.totalSales?.format2Decimals() ?: "0.00"
                        }"
                    ),
                    listOf(""),
                    listOf(AR.strings.payments.localized()),
                    listOf(
                        AR.strings.card.localized(),
                        "${currency}${
                            paymentsSummary?.totalCard?.format2Decimals() ?: "0.00"
                        }"
                    ),
                    listOf(
                        AR.strings.cash.localized(),
                        "${currency}${
                            paymentsSummary?.totalCash?.format2Decimals() ?: "0.00"
                        }"
                    ),
                    listOf(
                        MR.strings.other.localized(),
                        "${currency}${
                            paymentsSummary?.totalOther?.format2Decimals() ?: "0.00"
                        }"
                    ),
                    listOf(
                        MR.strings.total.localized(),
                        "${currency}${
                            paymentsSummary?.total?.format2Decimals() ?: "0.00"
                        }"
                    ),
                    listOf(""),
                    listOf(AR.strings.gross_profit.localized()),
                    listOf(
                        AR.strings.net_sales.localized(),
                        "${currency}${
                            salesSummary?.netSales?.format2Decimals() ?: "0.00"
                        }"
                    ),
                    listOf(
                        AR.strings.cost_of_goods_sold.localized(),
                        "${currency}${
                            salesSummary?.totalCosts?.format2Decimals() ?: "0.00"
                        }"
                    ),
                    listOf(
                        AR.strings.gross_profit.localized(),
                        "${currency}${
                            salesSummary?.profit?.format2Decimals() ?: "0.00"
                        }"
                    ),
                )
            }

            // Commas in the product description become spaces, so the text adds no extra
            // separators to a comma-separated row.
            TicketsReports.GROSS_SALES -> {
                getAllSalesDetail().map { report ->
                    listOf(
                        report.saleId.uppercase(),
                        report.invoiceCreatedOn?.formatShortV6() ?: "",
                        report.uuid.uppercase(),
                        report.description.replace(",", " "),
                        "$currency${report.grossSale.format2Decimals()}"
                    )
                }
            }

            TicketsReports.DISCOUNTS -> {
                // The full sales list is fetched with onlyDiscounts set to false and narrowed here
                // to rows whose order discount is above zero. Here the minus sign comes after the
                // prefix, giving $- and then the amount.
                getAllSalesDetail().filter { it.orderDiscount > 0.0 }
                    .map { report ->
                        listOf(
                            report.saleId.uppercase(),
                            report.invoiceCreatedOn?.formatShortV6() ?: "",
                            report.uuid.uppercase(),
                            report.description.replace(",", " "),
                            "$currency${report.grossSale.format2Decimals() ?: "0.00"}",
                            "$currency-${report.orderDiscount.format2Decimals() ?: "0.00"}",
                            "$currency${report.netSale.format2Decimals() ?: "0.00"}",
                        )
                    }
            }

            TicketsReports.NET_SALES -> {
                getAllSalesDetail().map { report ->
                    listOf(
                        report.saleId.uppercase(),
                        report.invoiceCreatedOn?.formatShortV6() ?: "",
                        report.uuid.uppercase(),
                        report.description.replace(",", " "),
                        "$currency${report.netSale.format2Decimals()}"
                    )
                }
            }

            // Nine cells in the order of the TOTAL_SALES header; the discount is printed without a
            // minus sign.
            TicketsReports.TOTAL_SALES -> {
                getAllSalesDetail().map { report ->
                    listOf(
                        report.saleId.uppercase(),
                        report.invoiceCreatedOn?.formatShortV6() ?: "",
                        report.uuid.uppercase(),
                        report.description.replace(",", " "),
                        "$currency${report.grossSale.format2Decimals()}",
                        "$currency${report.orderDiscount.format2Decimals()}",
                        "$currency${report.netSale.format2Decimals()}",
                        "$currency${report.tax.format2Decimals()}",
                        "$currency${report.totalSale.format2Decimals()}",
                    )
                }
            }

            TicketsReports.TAXES -> {
                // The rate is printed after a percent sign, so taxes of 16 become %16, with the
                // total tax amount beside it.
                getAllTaxesDetail().map { report ->
                    listOf(
                        "%${report.taxes}",
                        "$currency${report.totalTax.format2Decimals()}"
                    )
                }
            }

            TicketsReports.PAYMENTS -> {
                // Each row comes from paymentRow, using the same currency prefix as the other
                // reports.
                getAllPaymentsDetail().map { report -> paymentRow(report, currency) }
            }

            TicketsReports.COST_GOOD_SOLD -> {
                getAllSalesDetail().map { report ->
                    listOf(
                        report.saleId.uppercase(),
                        report.invoiceCreatedOn?.formatShortV6() ?: "",
                        report.uuid.uppercase(),
                        report.description.replace(",", " "),
                        "$currency${report.cost.format2Decimals()}",
                    )
                }
            }

            TicketsReports.GROSS_PROFIT -> {
                getAllSalesDetail().map { report ->
                    val grossProfit = report.netSale - report.cost
                    listOf(
                        report.saleId.uppercase(),
                        report.invoiceCreatedOn?.formatShortV6() ?: "",
                        report.uuid.uppercase(),
                        report.description.replace(",", " "),
                        "$currency${report.netSale.format2Decimals()}",
                        "$currency${report.cost.format2Decimals()}",
                        "$currency${grossProfit.format2Decimals()}",
                    )
                }
            }

            else -> emptyList()
        }
    }

    /**
     * Pages through all sales rows of dateSelectedState, 50 at a time, and stops at the first page
     * shorter than 50. For example, 120 rows take pages of 50, 50 and 20, while exactly 100 rows
     * need a fourth call that returns nothing. onlyDiscounts is always false here, so the
     * DISCOUNTS export filters the rows afterward.
     */
    private suspend fun getAllSalesDetail(): List<SalesDetail> = coroutineScope {
        val completeSales = mutableListOf<SalesDetail>()
        var offset = 0
        val limit = 50
        var retrieve = true
        while (retrieve) {
            val response = checkinRepository.getSalesDetails(
                storeId = state.value.store.id,
                startDate = state.value.dateSelectedState!!.startDate,
                endDate = state.value.dateSelectedState!!.endDate,
                offset = offset,
                first = limit,
                onlyDiscounts = false
            )
            completeSales.addAll(response)
            // A short page, including an empty one, marks the end. The offset still advances
            // afterward but is no longer used.
            if (response.size < limit) {
                retrieve = false
            }
            offset += limit
        }
        completeSales
    }

    /**
     * The same 50-row paging loop as getAllSalesDetail, applied to tax summary rows, with the same
     * stop rule at the first short page.
     */
    private suspend fun getAllTaxesDetail(): List<TaxSummary> = coroutineScope {
        val completeTaxes = mutableListOf<TaxSummary>()
        var offset = 0
        val limit = 50
        var retrieve = true
        while (retrieve) {
            val response = checkinRepository.getTaxSummary(
                storeId = state.value.store.id,
                startDate = state.value.dateSelectedState!!.startDate,
                endDate = state.value.dateSelectedState!!.endDate,
                offset = offset,
                first = limit
            )
            completeTaxes.addAll(response)
            if (response.size < limit) {
                retrieve = false
            }
            offset += limit
        }
        completeTaxes
    }

    /**
     * The same 50-row paging loop as getAllSalesDetail, applied to payment rows, with the same
     * stop rule at the first short page.
     */
    private suspend fun getAllPaymentsDetail(): List<PaymentDetail> = coroutineScope {
        val completePayments = mutableListOf<PaymentDetail>()
        var offset = 0
        val limit = 50
        var retrieve = true
        while (retrieve) {
            val response = checkinRepository.getPaymentsDetail(
                storeId = state.value.store.id,
                startDate = state.value.dateSelectedState!!.startDate,
                endDate = state.value.dateSelectedState!!.endDate,
                offset = offset,
                first = limit
            )
            completePayments.addAll(response)
            if (response.size < limit) {
                retrieve = false
            }
            offset += limit
        }
        completePayments
    }
}

// Lets the report work of SetReportWork.kt, outside this class, update the protected state.
internal val TicketsReportsDashboardScreenModel.mutableState get() = stateUpdates
