package com.ralrovio.checkin.checkIn.expenses.dashboard

import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.util.OnBottomReached

// Content column of the expenses dashboard: table header, then either the empty table or the
// scrollable expense list that loads more entries once its bottom is reached.
@Composable
private fun ExpensesDashboardContent(
    stateDelegate: State<ExpensesDashboardScreenModel.State>,
    model: ExpensesDashboardScreenModel
) {
    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        ExpensesTableHeader(
            columns = dashboardState(stateDelegate).tableColumns
        )

        // With no expenses the list is never composed, so no bottom-reached fetch can fire from
        // here.
        if (dashboardState(stateDelegate).storeExpenses.isEmpty()) {
            ExpensesEmptyTable()
        } else {

            // One state drives the list, the bottom detection and the scrollbar, so all three
            // follow the same scroll position.
            val scrollBarState = rememberLazyListState()

            Box{
                LazyColumn(state = scrollBarState) {
                    itemsIndexed(
                        items = dashboardState(stateDelegate).storeExpenses,
                        itemContent = { _, item ->
                            ExpensesRow(
                                currencyPrefix = dashboardState(stateDelegate).store.country?.currencyPrefix ?: "$",
                                row = item
                            )
                        }
                    )
                }

                scrollBarState.OnBottomReached {
                    model.fetchStoreExpenses()
                }
                
                // copy keeps the platform's other scrollbar style values and only changes the two
                // colors.
                val style = LocalScrollbarStyle.current.copy(
                    unhoverColor = Color.LightGray, hoverColor = Color.Gray
                )
                
                VerticalScrollbar(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxHeight()
                        .padding(top = 20.dp),
                    adapter = rememberScrollbarAdapter(scrollBarState),
                    style = style
                )
            }
            dashboardState(stateDelegate).storeExpenses.forEach { storeExpense ->
                ExpensesRow(
                    currencyPrefix = dashboardState(stateDelegate).store.country?.currencyPrefix ?: "$",
                    row = storeExpense
                )
            }
        }
    }
}

private fun onDownloadPathChosen(
    defaultFileName: String,
    model: ExpensesDashboardScreenModel,
    showDownloadDialog: MutableState<Boolean>,
    filePath: String?,
    fileName: String?
) {
    // A null filePath downloads nothing, but the dialog is still closed below.
    filePath?.let {
        // A chosen name other than the default is appended to filePath with no separator added,
        // and every ".csv" in it is removed and one added back, so "report.csv" and "report" both
        // become "report.csv".
        if (fileName != defaultFileName && fileName != null) model.onDownloadCsv(
            it + fileName.replace(
                ".csv", ""
            ) + ".csv"
        )
        else {
            // A null or default name gets a "/" inserted before the default file name.
            model.onDownloadCsv(it + "/" + defaultFileName)
        }
    }
    showDownloadDialog.value = false
}
