package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.TableColumn

/**
 * Header row for a table. Sortable cells cycle a sort marker and report each change through
 * onSort.
 */
@Composable
fun TableHeader(
    columns: List<TableColumn>, initialColumn: String? = "", columnWidth: Dp = 70.dp,
    spacing: Dp = 20.dp, endPadding: Dp = 0.dp, sortPadding: Dp = 0.dp,
    onSort: ((index: Int, sort: String?) -> Unit)? = null
) {
    // One marker is shared by all columns, so every sortable cell shows the same arrow. It is
    // remembered without a key, so later changes to initialColumn are ignored.
    val selectedSortColumn: MutableState<String?> = remember { mutableStateOf(initialColumn) }
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .padding(end = endPadding)
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xFFF6F6F6),
        ) {
            // Header cells; tapping a sortable cell cycles its sort marker and reports it
            val arrangement = if (columns.size == 1) Arrangement.Center else Arrangement.SpaceBetween
            // A single column is centred and stretched with weight. Otherwise each cell keeps at
            // least columnWidth and the cells are spread to the edges.
            Row(
                horizontalArrangement = arrangement,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                columns.forEachIndexed { index, item ->
                    Surface(
                        onClick = {
                            if (item.isSortable) {
                                // Cycle is "" → "↑" → "↓" → "". Any other starting value, null
                                // included, goes to "" on the first tap.
                                selectedSortColumn.value = when (selectedSortColumn.value) {
                                    "" -> "↑"
                                    "↑" -> "↓"
                                    else -> ""
                                }
                                // Reports the value just set, so "" means the sort was cleared.
                                // The index is the column's position in columns.
                                onSort?.invoke(index, selectedSortColumn.value)
                            }
                        },
                        enabled = item.isSortable,
                        modifier = Modifier
                            .then(if (columns.size == 1) Modifier.weight(1f) else Modifier.defaultMinSize(minWidth = columnWidth))
                            .padding(0.dp, 8.dp, 0.dp, 8.dp),
                        color = AppTheme.colors.accent3Background,
                        contentColor = Color.Unspecified,
                        shape = RoundedCornerShape(0.dp)
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            Text(
                                style = Typography.body2,
                                text = item.title,
                                textAlign = TextAlign.Center,
                                color = AppTheme.colors.accent2Background
                            )
                            if (item.isSortable) {
                                // Null is shown as an empty marker, so the cell keeps its layout.
                                Text(
                                    text = selectedSortColumn.value ?: "",
                                    style = Typography.body2,
                                    textAlign = TextAlign.Center,
                                    color = AppTheme.colors.accent2Background,
                                    modifier = Modifier.padding(start = sortPadding)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
