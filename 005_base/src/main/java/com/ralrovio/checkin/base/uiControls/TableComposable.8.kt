package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.TableRColumn

@Composable
fun TableRHeader(
    columns: List<TableRColumn>,
    initialColumn: String = "",
    height: Dp = 70.dp,
    spacing: Dp = 20.dp,
    endPadding: Dp = 0.dp,
    lastSpacing: Dp = 0.dp,
    onSort: ((columnIndex: Int, orderBy: String) -> Unit)? = null
) {
    // Remembered without a key, so a later change to initialColumn is ignored after the first
    // composition. The state object itself is passed down, so the content shares this one
    // selection.
    val selectedSort = remember { mutableStateOf(initialColumn) }

    // The end padding is on the Row, outside the Surface, so the grey rounded background stops
    // short of it.
    Row(
        modifier = Modifier.padding(end = endPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xFFF6F6F6)
        ) {
            TableRHeaderContent(
                spacing = spacing,
                height = height,
                columns = columns,
                lastSpacing = lastSpacing,
                selectedSort = selectedSort,
                onSort = onSort
            )
        }
    }
}
