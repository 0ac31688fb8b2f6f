package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent

// Checkbox row: sets up the hover, focus and click handling for a row
// and lays out its surface and content.
@Composable
fun CheckboxGroupRow(text: String, isChecked: Boolean, showOnly: Boolean = true,
                         onClick: (text: String, isChecked: Boolean) -> Unit ) {
    // 行上的选中状态（鼠标移到 only 上不会影响行的选中状态）
    val rowIndication = remember { MutableInteractionSource() }
    // This is hover, not keyboard focus: only the pointer Enter and Exit handlers on the row
    // change it.
    val isRowFocused = remember { mutableStateOf(false) }
    // 行内 only 上的选中状态
    val isOnlyFocused = remember{ mutableStateOf(false) }
    // A click anywhere on the row always reports isChecked as false, whatever the current state.
    // With indication null, no ripple or press highlight is drawn, and rowIndication is shared
    // with the row content below.
    Row (modifier = Modifier
        .fillMaxWidth()
        .pointerHoverIcon(PointerIcon.Hand)
        .onPointerEvent(PointerEventType.Enter) { isRowFocused.value = true  }
        .onPointerEvent(PointerEventType.Exit) { isRowFocused.value = false  }
        .background(Color.White)
        .clickable(
            interactionSource = rowIndication,
            indication = null,
            onClick = { onClick(text, false) }
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Surface (
            modifier = Modifier.fillMaxWidth().height(30.dp),
            color = Color.White,
            contentColor = Color.White,
        ) {
            // The MutableState holders themselves are passed, not their values, so the content
            // reads the latest hover state.
            checkboxRowContent(showOnly, isRowFocused, isChecked, onClick, text, isOnlyFocused, rowIndication)
        }
    }
}
