package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.DdlItem

// One checkbox group row: a padded checkbox column beside the caller's content column.
@Composable
fun CustomGenericCheckboxGroupRow(
    item: DdlItem,
    isChecked: Boolean,
    onClick: (DdlItem) -> Unit,
    content: @Composable () -> Unit
) = Row(
    modifier = Modifier.fillMaxHeight().background(Color.White),
    verticalAlignment = Alignment.CenterVertically
) {
    Column(modifier = Modifier.padding(start = 12.5.dp)) {
        // The lambda is remembered per onClick and item, so recomposition reuses it. It passes the
        // item rather than the new checked state, so the caller decides the toggle.
        CheckboxUI(
            checked = isChecked,
            size = 32.dp,
            onCheckedChange = remember(onClick, item) { { onClick(item) } }
        )
    }
    // Caller content sits right of the checkbox, centred vertically by the row.
    Column {
        content()
    }
}
