package com.ralrovio.checkin.android.uiComposables.uiViews

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.dp

// Last top-level declarations of the file: a coming-soon badge composable, the click and
// toggle helpers used by the battery info views and the pointer handlers of HorizontalKey.
@Composable
private fun comingSoonBadge(){
    // The card has empty content, so only the rounded 8 dp grey outline shows.
    val shape = RoundedCornerShape(8.dp)
    Card(
        shape = shape,
        border = BorderStroke(0.2.dp, Color(0xFF777777))) {}
}

/**
 * Shared click handler that invokes user onClick with given key/value.
 */
private fun batteryInfoAndroidClick1(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

private fun batteryInfoAndroidClick2(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

private fun batteryInfoAndroidClick3(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

private fun batteryInfoAndroidClickToggle(
    allowClickOnValue: Boolean,
    onClick: ((key: String, value: String) -> Unit)?,
    showFahrenheitDegrees: MutableState<Boolean>,
    key: String,
    value: String,
) {
    if (allowClickOnValue) {
        // The flip runs before onClick, so the callback sees the state already toggled. When
        // allowClickOnValue is false the unit is left as it was.
        showFahrenheitDegrees.batteryInfoAndroidFahrenheit = !showFahrenheitDegrees.batteryInfoAndroidFahrenheit
    }
    // A null onClick only skips the callback; the toggle above still applies.
    if (onClick != null) onClick(key, value)
}

private fun batteryInfoAndroidClick5(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

/**
 * Handles Fahrenheit display toggle state.
 */
private var MutableState<Boolean>.batteryInfoAndroidFahrenheit: Boolean
    get() {
        return value
    }
    set(newValue) {
        // Writing through to value makes Compose readers of this state recompose.
        value = newValue
    }

/**
 * Shared click handler that invokes user onClick with given key/value.
 */
private fun batteryInfoAndroidDiagnosticsClick1(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

private fun batteryInfoAndroidDiagnosticsClick2(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

private fun batteryInfoAndroidDiagnosticsClick3(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

private fun batteryInfoAndroidDiagnosticsClickToggle(
    allowClickOnValue: Boolean,
    onClick: ((key: String, value: String) -> Unit)?,
    showFahrenheitDegrees: MutableState<Boolean>,
    key: String,
    value: String,
) {
    if (allowClickOnValue) {
        // Same rule as the other toggle: flip first, and only when allowClickOnValue is true.
        showFahrenheitDegrees.batteryInfoAndroidDiagnosticsFahrenheit =
            !showFahrenheitDegrees.batteryInfoAndroidDiagnosticsFahrenheit
    }
    // onClick receives key and value unchanged, whichever unit is now shown.
    if (onClick != null) onClick(key, value)
}

private fun batteryInfoAndroidDiagnosticsClick5(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

/**
 * Handles Fahrenheit display toggle state.
 */
private var MutableState<Boolean>.batteryInfoAndroidDiagnosticsFahrenheit: Boolean
    get() {
        return value
    }
    set(newValue) {
        value = newValue
    }

private fun AwaitPointerEventScope.horizontalKeyPointerDown(
    focused: MutableState<Boolean>,
    event: PointerEvent,
) {
    // Set on press and cleared only by horizontalKeyPointerUp, so focus stays true until an up
    // event reaches that handler.
    focused.value = true
}

private fun AwaitPointerEventScope.horizontalKeyPointerUp(
    focused: MutableState<Boolean>,
    event: PointerEvent,
) {
    focused.value = false
}
