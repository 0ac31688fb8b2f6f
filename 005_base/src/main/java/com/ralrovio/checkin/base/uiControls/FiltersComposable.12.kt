package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import kotlinx.datetime.Instant

// Content of the date filter drop-down: the list of date filters and, optionally, the range inputs.
@Composable
private fun dateFilterDropDownContent(
    showRangeComponent: Boolean,
    date: MutableState<DateFilter>,
    dateFilters: List<DateFilter>,
    onClick: (Any) -> Unit,
    expanded: MutableState<Boolean>,
    errorMessage: String
) {
    Column(modifier = Modifier.width(220.dp).heightIn(max = 280.dp)) {
        // Date filters
        Row {
            // Remembered so that each recomposition passes the same lambda instance. It is rebuilt
            // only when onClick changes, not when expanded changes.
            val selectDateFilter = remember(onClick) {
                { it: String ->
                    dateFilterDropDownSelect(onClick, expanded, it)
                }
            }
            RadioGroupUi(
                selectedId = date.value.id.value,
                filters = dateFilters,
                onClick = selectDateFilter
            )
        }
        // Range component
        if (showRangeComponent) {
            Row {
                // Range dates are filled in only while the date-range filter is selected; any
                // other selection leaves both inputs empty (null).
                val startDate = if (date.value.id == SearchFilters.DATE_RANGE) {
                    date.value.startDate
                } else null
                val endDate = if (date.value.id == SearchFilters.DATE_RANGE) {
                    date.value.endDate
                } else null
                // Like the radio handler, these are rebuilt only when onClick changes. They
                // receive the date state holder itself rather than its current value.
                val onPickStartDate = remember (onClick) {
                    { it: Instant -> dateStartPicked(date, onClick, it) }
                }
                val onPickEndDate = remember (onClick) {
                    { it: Instant -> dateEndPicked(date, onClick, it) }
                }
                DateRangeFilterComposable(
                    startDate = startDate,
                    endDate = endDate,
                    onPickStartDate = onPickStartDate,
                    onPickEndDate = onPickEndDate,
                    errorMessage = errorMessage
                )
            }
        }
    }
}
