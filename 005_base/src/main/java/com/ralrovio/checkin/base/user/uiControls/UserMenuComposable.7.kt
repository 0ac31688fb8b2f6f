package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

// Pointer handlers that track hover focus for the log-out control and the
// menu rows: entering sets the focus state, leaving clears it.
private fun AwaitPointerEventScope.LogOutFocusEnter(
    isFocused: MutableState<Boolean>,
    event: PointerEvent
) {
    // Writing this state recomposes its readers; the event is not inspected, so the caller decides
    // which pointer events count as entering.
    isFocused.value = true
}

private fun AwaitPointerEventScope.LogOutFocusExit(
    isFocused: MutableState<Boolean>,
    event: PointerEvent
) {
    // Sets false unconditionally, so repeated exit events leave the same state.
    isFocused.value = false
}

private fun AwaitPointerEventScope.UserMenuRowFocusEnter(
    isFocused: MutableState<Boolean>,
    event: PointerEvent
) {
    isFocused.value = true
}

private fun AwaitPointerEventScope.UserMenuRowFocusExit(
    isFocused: MutableState<Boolean>,
    event: PointerEvent
) {
    isFocused.value = false
}
