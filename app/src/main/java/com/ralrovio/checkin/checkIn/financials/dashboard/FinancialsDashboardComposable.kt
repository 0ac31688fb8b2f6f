/*
 * Draws the financial reports screen from TicketsReportsDashboardScreenModel's state flow. It
 * shows a back bar, a button per TicketsReports entry, and the date filter with a CSV button.
 * Below them, a body is chosen by reportSelected. The finances summary reads the two summary
 * objects. The taxes, payments and sales-based reports read detail lists and pass onFetchMoreItems
 * to ReportTable, which calls it when the last row becomes visible. The CSV button opens
 * SaveDialog through handleDownloadCsvDialog; the dialog's result closes it and hands a file path
 * to onReportCsv.
 */
package com.ralrovio.checkin.checkIn.financials.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.checkin.SalesDetail
import com.adcentral.client.model.checkin.TicketsReports
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.SaveDialog
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.formatShortV6
import com.ralrovio.checkin.base.uiControls.DateFilterDropDown
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource
import java.io.File

/**
 * Financial reports: a button per report, the date filter, and the selected report as a summary or
 * as a table that loads more rows at its end; "Download CSV" exports the whole report.
 */
@Composable
fun FinancialsDashboardComposable(screenModel: TicketsReportsDashboardScreenModel) {
    // Recomposes the screen on each new state emission.
    val state by screenModel.state.collectAsState()
    val currency = state.store.country?.currencyPrefix ?: "$"
    // Puts the currency prefix before the two-decimal amount, with "0.00" whenever format2Decimals
    // returns null.
    fun money(value: Double) = "$currency${value.format2Decimals() ?: "0.00"}"

    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF6F6F6))
            .padding(start = 32.dp, end = 32.dp, top = 40.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            TableButton(text = stringResource(MR.strings.back), onClick = screenModel::onBack, width = 90.dp)
            Text(stringResource(AR.strings.financials), fontFamily = Roboto.bold, fontSize = 32.sp, color = Color(0xFF434343))
        }
        // Scrolls sideways so every report button stays reachable; the selected report's button is
        // filled.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            TicketsReports.entries.forEach { report ->
                TableButton(
                    text = with(screenModel) { report.getDescription() },
                    onClick = { screenModel.setReport(report) },
                    fill = state.reportSelected == report,
                    width = 150.dp
                )
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The date filter is hidden until the state holds one.
            state.dateFilter?.let {
                DateFilterDropDown(itemSelected = it, errorMessage = state.errorMessage, onClick = screenModel::onDateFilter)
            }
            Spacer(Modifier.weight(1f))
            // Disabled until a report is selected.
            TableButton(
                text = stringResource(AR.strings.download_csv).uppercase(),
                onClick = { screenModel.handleDownloadCsvDialog(true) },
                enabled = state.reportSelected != null,
                width = 160.dp
            )
        }
        // While either loading flag is set, the spinner replaces the whole report body.
        if (state.loading || state.reportLoading) {
            CircularProgressIndicator(color = Color(0xFF179E8A))
        } else if (state.reportSelected == TicketsReports.FINANCES_SUMMARY) {
            val sales = state.salesSummary
            val payments = state.paymentsSummary
            // A missing summary shows zero for each line. The summary is a fixed list of eleven
            // rows, so reaching its end fetches nothing.
            ReportTable(
                header = listOf(stringResource(AR.strings.summary), ""),
                rows = listOf(
                    listOf(stringResource(AR.strings.gross_sales), money(sales?.grossSales ?: 0.0)),
                    listOf(stringResource(AR.strings.discounts), money(sales?.discounts ?: 0.0)),
                    listOf(stringResource(AR.strings.net_sales), money(sales?.netSales ?: 0.0)),
                    listOf(stringResource(AR.strings.taxes), money(sales?.taxes ?: 0.0)),
                    listOf(stringResource(AR.strings.total_sales), money(sales?.totalSales ?: 0.0)),
                    listOf(stringResource(AR.strings.cash), money(payments?.totalCash ?: 0.0)),
                    listOf(stringResource(AR.strings.card), money(payments?.totalCard ?: 0.0)),
                    listOf(stringResource(MR.strings.other), money(payments?.totalOther ?: 0.0)),
                    listOf(stringResource(MR.strings.total), money(payments?.total ?: 0.0)),
                    listOf(stringResource(AR.strings.cost_of_goods_sold), money(sales?.totalCosts ?: 0.0)),
                    listOf(stringResource(AR.strings.gross_profit), money(sales?.profit ?: 0.0)),
                ),
                onEnd = {}
            )
        } else if (state.reportSelected == TicketsReports.TAXES) {
            // Each tax rate is shown with a trailing "%" next to its total tax.
            ReportTable(
                header = listOf(stringResource(AR.strings.tax_rate), stringResource(AR.strings.amount)),
                rows = state.taxesDetail.map { listOf("${it.taxes}%", money(it.totalTax)) },
                onEnd = screenModel::onFetchMoreItems
            )
        } else if (state.reportSelected == TicketsReports.PAYMENTS) {
            // Payment rows are built by the screen model as seven cells, matching this
            // seven-column header.
            ReportTable(
                header = listOf(
                    stringResource(AR.strings.transaction_id), stringResource(AR.strings.date_and_time),
                    stringResource(AR.strings.ticket_id), stringResource(MR.strings.payment_method),
                    stringResource(AR.strings.payment_details), stringResource(AR.strings.type), stringResource(AR.strings.amount)
                ),
                rows = state.paymentsDetail.map { screenModel.paymentRow(it, currency) },
                onEnd = screenModel::onFetchMoreItems
            )
        } else state.reportSelected?.let { report ->
            // Every other report lists the sales, each with the amount that report is about.
            val amount: (SalesDetail) -> Double = when (report) {
                // Discounts are shown negated: an orderDiscount of 5.0 is printed as money(-5.0).
                TicketsReports.DISCOUNTS -> { it -> -it.orderDiscount }
                TicketsReports.NET_SALES -> { it -> it.netSale }
                TicketsReports.TOTAL_SALES -> { it -> it.totalSale }
                TicketsReports.COST_GOOD_SOLD -> { it -> it.cost }
                // Per-sale gross profit is net sale minus cost; for example, netSale 40.0 and cost
                // 25.0 give 15.0. Reports not listed here show grossSale.
                TicketsReports.GROSS_PROFIT -> { it -> it.netSale - it.cost }
                else -> { it -> it.grossSale }
            }
            // The last header cell is the report's own description. For discounts, the filter
            // below keeps only sales whose orderDiscount is above zero.
            ReportTable(
                header = listOf(
                    stringResource(AR.strings.sale_id), stringResource(AR.strings.date_and_time),
                    stringResource(AR.strings.ticket_id), stringResource(AR.strings.product_name),
                    with(screenModel) { report.getDescription() }
                ),
                rows = state.salesDetail
                    .filter { report != TicketsReports.DISCOUNTS || it.orderDiscount > 0.0 }
                    .map {
                        // Five cells per row, so ReportRow stretches the fourth one, the product
                        // name.
                        listOf(
                            it.saleId.uppercase(), it.invoiceCreatedOn?.formatShortV6().orEmpty(), it.uuid.uppercase(),
                            it.description, money(amount(it))
                        )
                    },
                onEnd = screenModel::onFetchMoreItems
            )
        }
    }

    // The dialog closes before the result is checked; nothing is exported unless both directory
    // and file name are given.
    if (state.showDownloadDialog) {
        SaveDialog(defaultFileName = "Financials-Report.csv") { directory, fileName ->
            screenModel.handleDownloadCsvDialog(false)
            if (directory != null && fileName != null) {
                // Normalises the extension: "report" and "report.csv" both become "report.csv"
                // inside the chosen directory.
                screenModel.onReportCsv(File(directory, fileName.removeSuffix(".csv") + ".csv").path)
            }
        }
    }
}

/** A plain table: a bold header row, then the rows; reaching the last row calls [onEnd]. */
@Composable
private fun ReportTable(header: List<String>, rows: List<List<String>>, onEnd: () -> Unit) {
    val listState = rememberLazyListState()
    // derivedStateOf makes scrolling recompose only when atEnd actually flips.
    val atEnd by remember {
        derivedStateOf {
            // With nothing visible the index is -1, so an empty table never counts as at its end.
            // With 20 rows and row 19 visible, atEnd becomes true.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            last >= 0 && last == listState.layoutInfo.totalItemsCount - 1
        }
    }
    // Keyed on atEnd, so onEnd runs once per false-to-true change. If more rows arrive,
    // totalItemsCount grows, atEnd turns false, and reaching the new end calls it again.
    LaunchedEffect(atEnd) { if (atEnd) onEnd() }
    Column(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
        // The header sits outside the LazyColumn, so it stays fixed while the rows scroll.
        ReportRow(header, bold = true)
        LazyColumn(state = listState) {
            items(rows) { ReportRow(it, bold = false) }
        }
    }
}

@Composable
private fun ReportRow(cells: List<String>, bold: Boolean) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        // Only five-cell rows (the sales tables and their header) give the fourth cell the
        // remaining width. Every other cell is 180 dp wide and shows at most two lines.
        cells.forEachIndexed { index, cell ->
            Text(
                text = cell,
                modifier = if (index == 3 && cells.size == 5) Modifier.weight(1f) else Modifier.width(180.dp),
                fontFamily = if (bold) Roboto.bold else Roboto.regular,
                fontSize = 14.sp,
                color = Color(0xFF424242),
                maxLines = 2
            )
        }
    }
}
