/*
 * Two form inputs built on Compose text fields. ManualFormCustomTextArea is a stateless multi-line
 * field: the caller owns the text, and each callback role may arrive under several parameter
 * names, of which the first non-null one in a fixed order is used. DropdownListComposable keeps
 * its own typed query and an open flag. Typing opens the list and asks the caller to filter, and
 * the caller passes the filtered items back in. A click on an item closes the list and hands the
 * item to the caller, who may then pass a new item to reset the query.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.OutlinedTextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Multi-line text area of the check-in forms: a bordered field with a placeholder. [disabled] makes
 * it read-only; Done (ImeAction) runs [moveToNextField]. [focusRequester] receives the field's
 * requester, and [setFocus] focuses the field when it appears. The other parameters are the names
 * some forms use for the same things.
 */
@Composable
fun ManualFormCustomTextArea(
    value: String,
    placeholder: String = "",
    setFocus: Boolean = false,
    disabled: Boolean = false,
    onValueChanged: ((String) -> Unit)? = null,
    onFocusChange: ((FocusState) -> Unit)? = null,
    moveToNextField: (() -> Unit)? = null,
    focusRequester: ((FocusRequester) -> Unit)? = null,
    placeHolder: String? = null,
    hint: String? = null,
    staticValue: Boolean? = null,
    hasCheckInScreen: Boolean? = null,
    onValueChange: ((String) -> Unit)? = null,
    onTextChange: ((String) -> Unit)? = null,
    onValueChangedEvent: ((String) -> Unit)? = null,
    textValue: ((String) -> Unit)? = null,
    onFocusChanged: ((FocusState) -> Unit)? = null,
    onFocusChangedEvent: ((FocusState) -> Unit)? = null,
    nextFieldAction: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
) {
    // Any one of the three flags makes the field read-only, which also greys its text below; a
    // null staticValue or hasCheckInScreen counts as false.
    val readOnly = disabled || staticValue == true || hasCheckInScreen == true
    // Synonym callbacks resolve left to right: with both onValueChanged and onTextChange set, only
    // onValueChanged is called. With none set, typing shows nothing, since value only changes
    // through the caller.
    val onChange = onValueChanged ?: onValueChange ?: onTextChange ?: onValueChangedEvent ?: textValue
    val onFocus = onFocusChange ?: onFocusChanged ?: onFocusChangedEvent
    val next = moveToNextField ?: nextFieldAction ?: onDone
    // The placeholder parameter comes last, so placeHolder or hint wins over it.
    val hintText = placeHolder ?: hint ?: placeholder
    val requester = remember { FocusRequester() }
    // Keyed on Unit, so it runs once when the field enters composition: the requester is handed
    // out once, and a later change of setFocus does not move focus.
    LaunchedEffect(Unit) {
        focusRequester?.invoke(requester)
        if (setFocus) requester.requestFocus()
    }
    BasicTextField(
        value = value,
        onValueChange = { onChange?.invoke(it) },
        readOnly = readOnly,
        textStyle = TextStyle(fontSize = 16.sp, color = if (readOnly) Color(0xFF777777) else Color(0xFF434343)),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { next?.invoke() }),
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 80.dp)
            .border(BorderStroke(1.dp, Color(0xFFC4C4C4)), RoundedCornerShape(8.dp))
            .padding(12.dp)
            .focusRequester(requester)
            .onFocusChanged { onFocus?.invoke(it) },
        decorationBox = { inner ->
            Box {
                // The hint is drawn in the same Box as the inner field, only while value is empty,
                // so the first typed character removes it.
                if (value.isEmpty()) Text(hintText, color = Color(0xFFAAAAAA), fontSize = 16.sp)
                inner()
            }
        },
    )
}

/**
 * A text field that filters [items] as the user types ([onFilterChange]) and lists them below;
 * picking one calls [onDropDownItemSelected]. [item] is the current choice shown in the field.
 * [resetResult] runs when the typed filter is cleared; [focusSubscriber] gets the focus state.
 */
@Composable
fun <T> DropdownListComposable(
    item: Any?,
    placeholder: String,
    items: List<T>,
    enable: Boolean = true,
    itemContent: @Composable (T) -> Unit,
    onDropDownItemSelected: (T) -> Unit,
    onFilterChange: ((String) -> Unit)? = null,
    resetResult: (() -> Unit)? = null,
    focusSubscriber: ((Boolean) -> Unit)? = null,
) {
    // Keyed on item: when the caller passes a different selection, the query resets to its
    // toString(), or to empty for null; while item stays equal, the typed text is kept.
    var query by remember(item) { mutableStateOf(item?.toString().orEmpty()) }
    var open by remember { mutableStateOf(false) }
    Column {
        // Each edit stores the text and opens the list; an empty text calls resetResult instead of
        // onFilterChange, so the caller can restore its unfiltered items.
        OutlinedTextField(
            value = query,
            onValueChange = {
                query = it
                open = true
                if (it.isEmpty()) resetResult?.invoke() else onFilterChange?.invoke(it)
            },
            placeholder = { Text(placeholder) },
            enabled = enable,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().onFocusChanged { open = it.isFocused && open; focusSubscriber?.invoke(it.isFocused) },
        )
        // Losing focus clears open, while gaining focus leaves open as it was, so the list comes
        // back only after the next keystroke; an empty items list hides it even while open.
        if (open && items.isNotEmpty()) {
            LazyColumn(Modifier.heightIn(max = 200.dp).fillMaxWidth()) {
                items(items) { entry ->
                    Box(Modifier.fillMaxWidth().clickable {
                        open = false
                        onDropDownItemSelected(entry)
                    }.padding(8.dp)) { itemContent(entry) }
                }
            }
        }
    }
}
