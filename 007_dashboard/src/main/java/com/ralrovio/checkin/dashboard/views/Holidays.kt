package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.core.StoreHolidayHour
import com.adcentral.client.model.core.StoreHolidayHoursTypes
import com.adcentral.client.model.core.StoreHolidayTypes
import com.ralrovio.checkin.base.compose.onPointerEvent

/**
 * Returns true only when the name is non-blank, the date fields needed by the holiday type are
 * positive, and the hours fields needed by the hours type are present.
 */
private fun validateHoliday(holiday: StoreHolidayHour): Boolean {
    val nameIsValid: Boolean = holiday.name.isNotBlank()

    val dateIsValid: Boolean = when (holiday.type) {
        // A missing day falls back to -1, so a null day fails the check the same way as zero or a
        // negative day.
        StoreHolidayTypes.FIXED -> (holiday.month > 0) && (holiday.day ?: -1) > 0
        StoreHolidayTypes.DYNAMIC -> (holiday.month > 0)
                && (holiday.week ?: -1) > 0
                && (holiday.weekDay ?: -1) > 0
    }

    val hoursAreValid: Boolean = when (holiday.hoursType) {
        StoreHolidayHoursTypes.USUAL,
        StoreHolidayHoursTypes.CLOSED -> true

        // Special hours need all four open and close fields to be present; only presence is
        // checked, not whether the values form a valid time range.
        StoreHolidayHoursTypes.SPECIAL -> holiday.opensAtHour != null
                && holiday.opensAtMinutes != null
                && holiday.closesAtHour != null
                && holiday.closesAtMinutes != null
    }

    return nameIsValid && dateIsValid && hoursAreValid
}

// Card listing the store holidays; its border is highlighted while the pointer hovers over it.
@Composable
fun HolidaysComposable(
    isEditMode: Boolean,
    setEditMode: (Boolean) -> Unit,
    storeHolidays: List<StoreHolidayHour>,
    onSearch: (String) -> Unit,
    onSave: (StoreHolidayHour) -> Unit,
    onDelete: (Int) -> Unit
) {
    // These states are kept across recompositions.
    val holidayDetailsHover = remember { mutableStateOf(false) }
    val isAdding = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf(false) }
    val id = remember { mutableStateOf<Int?>(null) }

    val shape = RoundedCornerShape(15.dp)
    val stroke = BorderStroke(
        1.dp,
        if (holidayDetailsHover.value) Color(0xFF626FF5) else Color(0xFFC1C1C1)
    )

    Surface(
        modifier = Modifier
            .onPointerEvent(PointerEventType.Enter) { holidayDetailsHover.value = true }
            .onPointerEvent(PointerEventType.Exit) { holidayDetailsHover.value = false },
        shape = shape,
        color = Color.White,
        contentColor = Color.White,
        border = stroke
    ) {
        // The state holders are passed whole, not their values, so the content can update them.
        holidaysContent(
            isEditMode,
            isAdding,
            storeHolidays,
            setEditMode,
            id,
            editing,
            onSearch,
            onSave,
            onDelete
        )
    }
}
