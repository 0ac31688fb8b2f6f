package com.ralrovio.checkin.checkIn.expenses.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.uiControls.DoubleBorderButton
import com.ralrovio.checkin.base.uiControls.DateFilterDropDown
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.TableColumn
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun ExpensesToolbar(
    dateFilter: DateFilter,
    onManageTill: () -> Unit,
    onSelectDate: (dateFilter: DateFilter) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        DoubleBorderButton(stringResource(AR.strings.manage_till)) {
            onManageTill()
        }
        val dateObjects = listOf(
            StringItem(SearchFilters.CURRENT_MONTH.value, stringResource(AR.strings.current_month)),
            StringItem(SearchFilters.LAST_MONTH.value, stringResource(AR.strings.filter_last_month)),
            StringItem(SearchFilters.LAST_THREE_MONTHS.value, stringResource(AR.strings.last_months,3)),
            StringItem(SearchFilters.LAST_SIX_MONTHS.value, stringResource(AR.strings.last_months,6)),
            StringItem(SearchFilters.LAST_NINE_MONTHS.value, stringResource(AR.strings.last_months,9)),
            StringItem(SearchFilters.LAST_YEAR.value, stringResource(AR.strings.last_year)),
        )
        DateFilterDropDown(dateFilter, "", dateObjects, false, {
            onSelectDate(it)
        })
    }
}

@Composable
fun ExpensesTableHeader(columns: List<TableColumn>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            ,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        columns.forEachIndexed { index, column ->
            val rStart = if (index == 0) 12.dp else 0.dp
            val rEnd = if (index == columns.size-1) 12.dp else 0.dp
            // Positional arguments fill topStart and topEnd only, so the header's bottom corners
            // stay square. The first cell rounds its top-start corner and the last its top-end. A
            // single column gets both, and an empty list draws nothing.
            val shape = RoundedCornerShape(rStart, rEnd)
            // Every header cell is 35dp tall, whatever the column widths.
            ExpensesCell(column.text, column.width, 35.dp, shape)
        }
    }
}
