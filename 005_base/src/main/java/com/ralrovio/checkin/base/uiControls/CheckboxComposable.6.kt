package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.DdlItem

@Composable
fun <T> CustomGenericCheckboxGroupRow(
    item: DdlItem<T>,
    isChecked: Boolean,
    content: @Composable () -> Unit,
    onClick: (DdlItem<T>) -> Unit,
) {
    // Background comes before clickable so the press indication draws over the white fill.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .pointerHoverIcon(PointerIcon.Hand)
            .background(Color.White)
            .clickable {
                // The row reports the item, not a new checked value; isChecked is never flipped
                // here, so the caller must update it.
                onClick(item)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Every row is fixed at 30dp high, whatever the content.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(30.dp),
            contentColor = Color.White,
            color = Color.White,
        ) {
            // The same onClick is handed down as well as used by the row.
            CheckboxGroupRowContent(isChecked, onClick, item, content)
        }
    }
}
