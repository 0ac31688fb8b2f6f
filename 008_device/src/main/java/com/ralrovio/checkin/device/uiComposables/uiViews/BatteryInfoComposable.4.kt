package com.ralrovio.checkin.device.uiComposables.uiViews

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

// Small helpers used by the battery info views: the row click forwarders, the temperature
// unit toggle, and the pointer focus handlers for the key views.

// Passes a row click on to the caller's handler.
private fun forwardClick(onClick: (String, String) -> Unit, key: String, value: String) {
    onClick(key, value)
}

// Switches between Celsius and Fahrenheit when values are clickable, then passes the click on
// if a handler is set.
private fun onTemperatureClick(
    allowClickOnValue: Boolean,
    onClick: ((String, String) -> Unit)?,
    showFahrenheitDegrees: MutableState<Boolean>,
    key: String,
    value: String
) {
    if (allowClickOnValue) {
        // Writing the Compose state makes its readers recompose and show the other unit.
        showFahrenheitDegrees.value = !showFahrenheitDegrees.value
    }
    // The handler runs whether or not the unit flipped, so callers still get clicks when values
    // aren't clickable; it receives the value as passed in, not converted.
    onClick?.invoke(key, value)
}

// Marks the key row, or its tooltip, as hovered when the pointer enters it.
private fun AwaitPointerEventScope.onFocusEnter(focused: MutableState<Boolean>, event: PointerEvent) {
    focused.value = true
}

// Clears the hover mark when the pointer leaves the key row or its tooltip.
private fun AwaitPointerEventScope.onFocusExit(focused: MutableState<Boolean>, event: PointerEvent) {
    focused.value = false
}
