package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.PopupUI

@Composable
fun DeleteStoreHolidayAlert(
    onCancel: () -> Unit,
    onDelete: () -> Unit
) {
    // The full-size centred column places the 450 by 290 dp popup in the middle of the available
    // space.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // isVisible is fixed to true and dismiss requests are ignored, so the popup stays up until
        // the caller stops composing this alert, normally from onCancel or onDelete.
        PopupUI(
            isVisible = true,
            onDismissRequest = {},
            height = 290.dp,
            width = 450.dp
        ) {
            DeleteStoreHolidayAlertPopupUi(
                onCancel = onCancel,
                onDelete = onDelete
            )
        }
    }
}

// Pointer handlers that mark the holiday details as hovered or not.
private fun onHolidayDetailsHover(holidayDetailsHover: MutableState<Boolean>): AwaitPointerEventScope.(PointerEvent) -> Unit =
    { holidayDetailsHover.value = true }

private fun onHolidayDetailsUnhover(holidayDetailsHover: MutableState<Boolean>): AwaitPointerEventScope.(PointerEvent) -> Unit =
    { holidayDetailsHover.value = false }
