package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.core.StoreHolidayHour
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.IntItem

// Edit callbacks for the fields of a holiday row.
private fun setHolidayName(row: MutableState<StoreHolidayHour>, it: String) {
    // Assigning a new copy to row.value triggers recomposition of everything that reads this row.
    row.value = row.value.copy(name = it)
}

// Validation errors on the name field are ignored.
private fun onHolidayNameError(it: ErrorStatus) {
}

/**
 * Changing the type clears openTime, so the row never keeps an open time picked under the previous
 * type.
 */
private fun setTypeResetOpenTime(row: MutableState<StoreHolidayHour>, it: Int) {
    row.value = row.value.copy(type = it, openTime = null)
}

private fun setOpenTime(row: MutableState<StoreHolidayHour>, it: Int) {
    row.value = row.value.copy(openTime = it)
}

/**
 * Changing the type clears closeTime, so the row never keeps a close time picked under the
 * previous type.
 */
private fun setTypeResetCloseTime(row: MutableState<StoreHolidayHour>, it: Int) {
    row.value = row.value.copy(type = it, closeTime = null)
}

// Draws one selectable item; the surface is highlighted while the pointer hovers over it.
@Composable
private fun HolidayRowItem(row: MutableState<StoreHolidayHour>, item: IntItem, label: String) {
    // Set on pointer Enter and cleared on Exit, so this tracks hover, not clicks; each item keeps
    // its own flag.
    val pressed = remember { mutableStateOf(false) }
    Row {
        Surface(
            modifier = Modifier
                .pointerHoverIcon(PointerIcon.Hand)
                .onPointerEvent(PointerEventType.Enter) { pressed.value = true }
                .onPointerEvent(PointerEventType.Exit) { pressed.value = false },
            shape = RoundedCornerShape(8.dp),
            color = if (pressed.value) Color(0xFFF0F1FC) else Color.White,
            contentColor = if (pressed.value) Color(0xFFF0F1FC) else Color.White,
            elevation = 0.dp
        ) {
            HolidayRowSurfaceContent(row, item)
        }
    }
}
