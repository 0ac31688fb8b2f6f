package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.DateFilterDropDown
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.StatusFilterDropDown
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

// Filter bar of the diagnostic table: the reset button, the date filter and the status filter.
@Composable
private fun DiagnosticTableFilters(model: DiagnosticTableComponent.Model, state: State<DiagnosticTableComponent.State>) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The reset column is 35dp high and sits 20dp before the date filter.
        Column(
            modifier = Modifier
                .padding(end = 20.dp)
                .height(35.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            NoBorderButton(
                buttonText = stringResource(MR.strings.diagnostic_table_table_reset),
                onClick = remember(model) { { model.onClearFilter() } },
                customColors = CustomColors(
                    textColor = Color.White,
                    backgroundColor = Color(0xFF0172CB),
                    fontWeight = FontWeight.W400
                )
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            DateFilterDropDown(
                dateSelectedState = diagnosticTableState(state).dateSelectedState,
                errorMessage = diagnosticTableState(state).errorMessage,
                onDateFilterChange = remember(model) { { onDateFilterSelected(model, it) } }
            )
        }

        Column(
            modifier = Modifier.padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only status names reach the dropdown, in the order of the statuses collection. The
            // list is rebuilt on each recomposition of this column, and no statuses give an empty
            // list.
            val statuses = arrayListOf<String>()
            diagnosticTableState(state).statuses.forEach {
                statuses.add(it.name)
            }

            StatusFilterDropDown(
                statusSelectedState = diagnosticTableState(state).statusState,
                statusList = statuses,
                onStatusFilterChange = remember(model) { { onStatusFilterSelected(model, it) } }
            )
        }
    }
}
