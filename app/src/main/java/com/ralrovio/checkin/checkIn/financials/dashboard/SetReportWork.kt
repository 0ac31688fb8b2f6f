/*
 * Switches the tickets reports dashboard to one report by writing that report's table layout into
 * the screen model's state and, when a date range is set, loading its data. Calling the instance
 * runs one branch of a when on the report. The finances summary branch fetches two summaries from
 * the repository itself. Every other branch replaces the table columns, clears the matching detail
 * list and offset, and hands the load to a detail method on the model. All reads go through
 * model.state.value and all writes through model.mutableState.update, and the selected report is
 * recorded last.
 */
package com.ralrovio.checkin.checkIn.financials.dashboard

import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.adcentral.client.model.checkin.PaymentsSummary
import com.adcentral.client.model.checkin.SalesSummary
import com.adcentral.client.model.checkin.TicketsReports
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.model.TableColumn

import kotlinx.coroutines.flow.update

/**
 * Holds only the report to show and the screen model whose state it reads and writes, so the same
 * instance gives the same steps each time it is invoked.
 */
internal class SetReportWork(val report: TicketsReports, val model: TicketsReportsDashboardScreenModel) {
    /**
     * Suspends while the repository or the model's detail loaders run, so the caller resumes only
     * after the chosen report's data has been requested and reportSelected has been written.
     */
    suspend operator fun invoke() {
        when (report) {
            TicketsReports.FINANCES_SUMMARY -> {
                // With no date range nothing is fetched and the summary fields keep their previous
                // values. Unlike the other branches, this one never touches columns.
                if (model.state.value.dateFilter != null) {
                    // Each dateFilter!! reads the current state again, so the null check above is
                    // what lets these non-null assertions pass at that moment.
                    val salesSummary: SalesSummary = model.checkinRepository.getSalesSummary(
                        model.state.value.store.id, model.state.value.dateFilter!!.startDate, model.state.value.dateFilter!!.endDate
                    )
                    // Runs only after getSalesSummary has returned, so the two requests are made
                    // one after the other, not in parallel.
                    val paymentsSummary: PaymentsSummary =
                        model.checkinRepository.getPaymentsSummary(
                            model.state.value.store.id,
                            model.state.value.dateFilter!!.startDate,
                            model.state.value.dateFilter!!.endDate
                        )
                    // Both summaries go into one update, so observers never see a new sales
                    // summary paired with an old payments summary. MutableStateFlow.update retries
                    // its lambda if the state changed meanwhile, and copy keeps every other field
                    // as it is in the latest state.
                    model.mutableState.update {
                        it.copy(
                            salesSummary = salesSummary,
                            paymentsSummary = paymentsSummary
                        )
                    }
                }
            }
            TicketsReports.GROSS_SALES -> {
                // Column headers are replaced whether or not a date range is set; only the load
                // below depends on one. The product name column takes most of the width: 120 + 180
                // + 100 + 870 + 88 = 1358 dp in total.
                model.mutableState.update{
                    it.copy(
                        columns =
                            listOf(
                                TableColumn(AR.strings.sale_id.localized(), width = 120.dp),
                                TableColumn(AR.strings.date_and_time.localized(), width = 180.dp),
                                TableColumn(AR.strings.ticket_id.localized(), width = 100.dp),
                                TableColumn(AR.strings.product_name.localized(), width = 870.dp),
                                TableColumn(AR.strings.gross_sale.localized(), width = 88.dp, textAlignment = TextAlign.Right)
                            )
                    )
                }

                // The same three steps follow in every table branch: check the date range, clear
                // the list and offset, then call the loader.
                if (model.state.value.dateFilter != null) {
                    // Clearing the rows and setting the offset to 0 before the call means the load
                    // that follows starts from an empty list at the first position, not from what
                    // a previous report left.
                    model.mutableState.update {
                        it.copy(
                            salesDetail = emptyList(),
                            salesDetailOffset = 0,
                        )
                    }
                    // Gross sales, net sales, total sales, cost of goods sold and gross profit all
                    // call getSalesDetail with no argument. They differ only in the columns set
                    // above.
                    model.getSalesDetail()
                }
            }
            // Adds order-level discount and net sales columns. The product name column shrinks to
            // 580 dp to make room, giving 1336 dp in total.
            TicketsReports.DISCOUNTS -> {
                model.mutableState.update{
                    it.copy(
                        columns =
                            listOf(
                                TableColumn(AR.strings.sale_id.localized(), width = 120.dp),
                                TableColumn(AR.strings.date_and_time.localized(), width = 180.dp),
                                TableColumn(AR.strings.ticket_id.localized(), width = 100.dp),
                                TableColumn(AR.strings.product_name.localized(), width = 580.dp),
                                TableColumn(AR.strings.gross_sale.localized(), width = 88.dp, textAlignment = TextAlign.Right),
                                TableColumn(AR.strings.order_level_discounts.localized(), width = 180.dp, textAlignment = TextAlign.Right),
                                TableColumn(AR.strings.net_sales.localized(), width = 88.dp, textAlignment = TextAlign.Right)
                            )
                     )
                }

                if (model.state.value.dateFilter != null) {
                    model.mutableState.update {
                        it.copy(
                            salesDetail = emptyList(),
                            salesDetailOffset = 0,
                        )
                    }
                    // The only call that passes onlyDiscounts = true. It shares salesDetail and
                    // its offset with the other sales reports, which is why that list is cleared
                    // first.
                    model.getSalesDetail(onlyDiscounts = true)
                }
            }

            // Five columns, 1360 dp in total. The net sales column is 100 dp wide here, against 88
            // dp in the discounts table.
            TicketsReports.NET_SALES -> {
                model.mutableState.update{
                    it.copy(
                        columns =
                        listOf(
                            TableColumn(AR.strings.sale_id.localized(), width = 120.dp),
                            TableColumn(AR.strings.date_and_time.localized(), width = 180.dp),
                            TableColumn(AR.strings.ticket_id.localized(), width = 100.dp),
                            TableColumn(AR.strings.product_name.localized(), width = 860.dp),
                            TableColumn(AR.strings.net_sales.localized(), width = 100.dp, textAlignment = TextAlign.Right),
                        )
                    )
                }

                if (model.state.value.dateFilter != null) {
                    model.mutableState.update {
                        it.copy(
                            salesDetail = emptyList(),
                            salesDetailOffset = 0,
                        )
                    }
                    model.getSalesDetail()
                }
            }
            // Nine columns, the most of any report. Five 88 dp amount columns (440 dp) leave the
            // product name 460 dp, giving 1300 dp in total.
            TicketsReports.TOTAL_SALES -> {
                model.mutableState.update{
                    it.copy(
                        columns =
                        listOf(
                            TableColumn(AR.strings.sale_id.localized(), width = 120.dp),
                            TableColumn(AR.strings.date_and_time.localized(), width = 180.dp),
                            TableColumn(AR.strings.ticket_id.localized(), width = 100.dp),
                            TableColumn(AR.strings.product_name.localized(), width = 460.dp),
                            TableColumn(AR.strings.gross_sale.localized(), width = 88.dp, textAlignment = TextAlign.Right),
                            TableColumn(AR.strings.discounts.localized(), width = 88.dp, textAlignment = TextAlign.Right),
                            TableColumn(AR.strings.net_sales.localized(), width = 88.dp, textAlignment = TextAlign.Right),
                            TableColumn(AR.strings.taxes.localized(), width = 88.dp, textAlignment = TextAlign.Right),
                            TableColumn(AR.strings.total_sales.localized(), width = 88.dp, textAlignment = TextAlign.Right)
                        )
                    )
                }

                if (model.state.value.dateFilter != null) {
                    model.mutableState.update {
                        it.copy(
                            salesDetail = emptyList(),
                            salesDetailOffset = 0,
                        )
                    }
                    model.getSalesDetail()
                }
            }
            // The only table with no sale, date or ticket columns. Channel, rate and amount add up
            // to 100 + 1240 + 88 = 1428 dp.
            TicketsReports.TAXES -> {
                model.mutableState.update {
                    it.copy(
                        columns =
                        listOf(
                            TableColumn(AR.strings.channel.localized(), width = 100.dp),
                            TableColumn(AR.strings.tax_rate.localized(), width = 1240.dp),
                            TableColumn(AR.strings.amount.localized(), width = 88.dp, textAlignment = TextAlign.Right)
                        )
                    )
                }

                if (model.state.value.dateFilter != null) {
                    // Resets taxesDetail and taxesDetailOffset rather than the sales fields, so
                    // rows already loaded for a sales report stay in salesDetail.
                    model.mutableState.update {
                        it.copy(
                            taxesDetail = emptyList(),
                            taxesDetailOffset = 0,
                        )
                    }
                    model.getTaxesDetail()
                }
            }
            // Keyed by transaction ID, not sale ID. The seven columns add up to 260 + 180 + 100 +
            // 200 + 380 + 110 + 110 = 1340 dp.
            TicketsReports.PAYMENTS -> {
                model.mutableState.update {
                    it.copy(
                        columns =
                        listOf(
                            TableColumn(AR.strings.transaction_id.localized(), width = 260.dp),
                            TableColumn(AR.strings.date_and_time.localized(), width = 180.dp),
                            TableColumn(AR.strings.ticket_id.localized(), width = 100.dp),
                            TableColumn(AR.strings.payment_type.localized(), width = 200.dp),
                            TableColumn(AR.strings.payment_details.localized(), width = 380.dp),
                            TableColumn(AR.strings.type.localized(), width = 110.dp),
                            TableColumn(AR.strings.amount.localized(), width = 110.dp, textAlignment = TextAlign.Right)
                        )
                    )
                }

                if (model.state.value.dateFilter != null) {
                    // Clears the payments detail list and offset, then getPaymentsDetail loads it,
                    // following the same pattern as the sales and taxes branches.
                    model.mutableState.update {
                        it.copy(
                            paymentsDetail = emptyList(),
                            paymentsDetailOffset = 0,
                        )
                    }
                    model.getPaymentsDetail()
                }
            }
            // Same first three columns as the sales reports. One right-aligned cost column of 80
            // dp leaves the product name 900 dp, giving 1380 dp in total.
            TicketsReports.COST_GOOD_SOLD -> {
                model.mutableState.update {
                    it.copy(
                        columns =
                        listOf(
                            TableColumn(AR.strings.sale_id.localized(), width = 120.dp),
                            TableColumn(AR.strings.date_and_time.localized(), width = 180.dp),
                            TableColumn(AR.strings.ticket_id.localized(), width = 100.dp),
                            TableColumn(AR.strings.product_name.localized(), width = 900.dp),
                            TableColumn(AR.strings.cost.localized(), width = 80.dp, textAlignment = TextAlign.Right)
                        )
                    )
                }

                if (model.state.value.dateFilter != null) {
                    model.mutableState.update {
                        it.copy(
                            salesDetail = emptyList(),
                            salesDetailOffset = 0,
                        )
                    }
                    model.getSalesDetail()
                }
            }
            // Three 80 dp amount columns (240 dp) beside a 680 dp product name give 1320 dp in
            // total.
            TicketsReports.GROSS_PROFIT -> {
                model.mutableState.update {
                    it.copy(
                        columns =
                        listOf(
                            TableColumn(AR.strings.sale_id.localized(), width = 120.dp),
                            TableColumn(AR.strings.date_and_time.localized(), width = 180.dp),
                            TableColumn(AR.strings.ticket_id.localized(), width = 100.dp),
                            TableColumn(AR.strings.product_name.localized(), width = 680.dp),
                            TableColumn(AR.strings.net_sales.localized(), width = 80.dp, textAlignment = TextAlign.Right),
                            TableColumn(AR.strings.cost.localized(), width = 80.dp, textAlignment = TextAlign.Right),
                            TableColumn(AR.strings.gross_profit.localized(), width = 80.dp, textAlignment = TextAlign.Right)
                        )
                    )
                }

                if (model.state.value.dateFilter != null) {
                    model.mutableState.update {
                        it.copy(
                            salesDetail = emptyList(),
                            salesDetailOffset = 0,
                        )
                    }
                    model.getSalesDetail()
                }
            }
        }

        // Runs after the when for every report, including when no date range was set, so
        // reportSelected always ends as the requested report even if nothing was loaded.
        model.mutableState.update {
            it.copy(
                reportSelected = report
            )
        }
    }
}
