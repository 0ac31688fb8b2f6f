package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.format2Digits
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.server.model.organization.StoreHourRow

// Draws one store-hours row, highlighted while the pointer hovers over it unless disabled.
@Composable
fun StoreHoursConfigurationDdlRow(
    item: StoreHourRow,
    selectedValue: String,
    isDisabled: Boolean
) {
    // Remembered per row so hover survives recomposition; starts false, so the row is
    // unhighlighted until an Enter event.
    val selectionHover = remember { mutableStateOf(false) }
    // Hours are used as-is while only the minutes go through format2Digits, so hour 9, minute 5
    // gives "9:" followed by the formatted minutes, a space and the meridian.
    val textValue = "${item.hours}:${item.minutes.format2Digits()} ${item.meridian}"

    // A disabled row keeps white even while hovered.
    Surface(
        shape = RoundedCornerShape(4.dp),
        contentColor = if(selectionHover.value && !isDisabled) Color(0xFFF0F2FF) else Color.White,
        color = if(selectionHover.value && !isDisabled) Color(0xFFF0F2FF) else Color.White,
        modifier = Modifier
            .onPointerEvent(PointerEventType.Enter){ onSelectionHoverEnter(selectionHover, this, it) }
            .onPointerEvent(PointerEventType.Exit){ onSelectionHoverExit(selectionHover, this, it)}
    ) {
        storeHoursConfigurationDdlRowContent(isDisabled, textValue, selectedValue)
    }
}
