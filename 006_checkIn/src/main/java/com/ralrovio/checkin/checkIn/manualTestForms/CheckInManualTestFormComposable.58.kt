package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun buttonSelectionOnFocusChanged(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    colorDelegate: MutableState<Color>,
    state: FocusState
) {
    // isFocused is written before onFocus is called, so the callback already sees the new focus
    // state. Focus uses the same colour as hover.
    if (state.isFocused) {
        isFocused.value = true
        onFocus?.invoke(true)
        setButtonSelectionColor(colorDelegate, Color(0xFFEBEDFF))
    } else {
        isFocused.value = false
        onFocus?.invoke(false)
        setButtonSelectionColor(colorDelegate, Color(0xFFEFEFEF))
    }
}

@Composable
private fun RowScope.buttonSelectionText(value: StringItem) {
    Text(
        text = value.text,
        color = Color(0xFF434343),
        fontSize = 15.sp,
        fontFamily = Roboto.light,
        lineHeight = 18.sp,
        fontWeight = FontWeight.W400,
        overflow = TextOverflow.Ellipsis
    )
}

private fun DisposableEffectScope.buttonSelectionRequestFocus(
    fRequester: FocusRequester
): DisposableEffectResult {
    // Focus is requested each time the effect enters. There is nothing to release, so onDispose is
    // empty.
    fRequester.requestFocus()
    return onDispose { }
}

private fun buttonMultipleSelectionColor(
    colorDelegate: MutableState<Color>,
): Color {
    return colorDelegate.value
}

private fun setButtonMultipleSelectionColor(
    colorDelegate: MutableState<Color>,
    color: Color
) {
    colorDelegate.value = color
}

private fun buttonMultipleSelectionOnHoverEnter(
    it: AwaitPointerEventScope,
    isHovered: MutableState<Boolean>,
    colorDelegate: MutableState<Color>,
    event: PointerEvent
) {
    setButtonMultipleSelectionColor(colorDelegate, Color(0xFFEBEDFF))
    isHovered.value = true
}

private fun buttonMultipleSelectionOnHoverExit(
    isFocused: MutableState<Boolean>,
    isHovered: MutableState<Boolean>,
    colorDelegate: MutableState<Color>,
    it: AwaitPointerEventScope,
    event: PointerEvent
) {
    // When the pointer leaves, the button keeps the focus colour if it still has focus, so the
    // focus highlight is not lost. Otherwise it goes back to the idle colour.
    if (isFocused.value) {
        setButtonMultipleSelectionColor(colorDelegate, Color(0xFFEBEDFF))
    } else {
        setButtonMultipleSelectionColor(colorDelegate, Color(0xFFEFEFEF))
    }
    isHovered.value = false
}

private fun buttonMultipleSelectionOnFocusChanged(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    colorDelegate: MutableState<Color>,
    state: FocusState
) {
    if (state.isFocused) {
        isFocused.value = true
        onFocus?.invoke(true)
        setButtonMultipleSelectionColor(colorDelegate, Color(0xFFEBEDFF))
    } else {
        isFocused.value = false
        onFocus?.invoke(false)
        setButtonMultipleSelectionColor(colorDelegate, Color(0xFFEFEFEF))
    }
}

@Composable
private fun RowScope.buttonMultipleSelectionText(textButton: StringItem) {
    Text(
        text = textButton.text,
        color = Color(0xFF434343),
        fontSize = 15.sp,
        fontFamily = Roboto.light,
        lineHeight = 18.sp,
        fontWeight = FontWeight.W400,
        overflow = TextOverflow.Ellipsis,
        letterSpacing = 0.2.sp
    )
}

private fun DisposableEffectScope.buttonMultipleSelectionRequestFocus(
    fRequester: FocusRequester
): DisposableEffectResult {
    fRequester.requestFocus()
    return onDispose { }
}

/**
 * Copies the focus flag into isFocused, then passes it on to the optional onFocus callback.
 */
private fun onSelectorFocusA(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    state: Boolean
) {
    isFocused.value = state
    onFocus?.invoke(state)
}

/**
 * A pick sets toggle to true and stores the picked value, with no device callback.
 */
private fun onSelectorPickA(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    value: String
) {
    toggle.value = true
    selectedValue.value = value
}

private fun onSelectorFocusB(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    state: Boolean
) {
    isFocused.value = state
    onFocus?.invoke(state)
}

private fun onSelectorPickB(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    onDeviceChange: (String) -> Unit,
    coroutineScope: CoroutineScope,
    focusRequester: FocusRequester,
    value: String
) {
    // This picker closes on a pick by setting toggle to false; the A, C and E pickers set it to
    // true.
    toggle.value = false
    selectedValue.value = value
    onDeviceChange(value)
    // The focus request runs from a launched coroutine instead of inline, so it is not made inside
    // this pick callback and only runs after the toggle, selection and onDeviceChange steps above.
    coroutineScope.launch {
        focusRequester.requestFocus()
    }
}

private fun onSelectorFocusC(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    state: Boolean
) {
    isFocused.value = state
    onFocus?.invoke(state)
}

private fun onSelectorPickC(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    onDeviceChange: (String) -> Unit,
    value: String
) {
    toggle.value = true
    selectedValue.value = value
    // The picked value is kept in selectedValue, but an empty string is passed on instead of that
    // value.
    onDeviceChange("")
}

private fun onSelectorFocusD(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    state: Boolean
) {
    isFocused.value = state
    onFocus?.invoke(state)
}

private fun onSelectorPickD(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    onDeviceChange: (String) -> Unit,
    value: String
) {
    toggle.value = false
    selectedValue.value = value
    onDeviceChange(value)
}

private fun onSelectorFocusE(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    state: Boolean
) {
    isFocused.value = state
    onFocus?.invoke(state)
}

private fun onSelectorPickE(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    value: String
) {
    toggle.value = true
    selectedValue.value = value
}
