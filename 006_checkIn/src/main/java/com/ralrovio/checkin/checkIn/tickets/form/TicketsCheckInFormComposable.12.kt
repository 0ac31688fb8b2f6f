package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

private val logger = Logger("CheckManualTestForm")

/**
 * Shows a title beside one or two rows of option buttons plus an optional "Other" choice, which
 * opens either a free-text field or, in buttonMode, a row of extra option buttons. The chosen id,
 * or the typed text, goes out through onDeviceChange.
 */
@Composable
fun CheckInFormButtonSelector(
    value: String,
    title: String,
    otherText: String = "",
    otherPlaceHolder: String = "",
    otherCaption: StringItem = StringItem(
        "Other",
        stringResource(MR.strings.checkins_select_device_other)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    ),
    firstRow: List<StringItem>,
    secondRow: List<StringItem> = emptyList(),
    showOtherInFirstRow: Boolean = false,
    showOtherInSecondRow: Boolean = false,
    enabled: Boolean,
    otherInFirstRowOrientation: String = "Right",
    setFocus: Boolean = false,
    buttonMode: Boolean = false,
    optionsButtonMode: List<StringItem> = emptyList(),
    titleWidth: Dp = 180.dp,
    titlePadding: Dp = 31.dp,
    onFocus: ((Boolean) -> Unit)? = null,
    nextFieldFocused: FocusRequester? = null,
    moreDetailsIsFocused: Boolean = false,
    onRequestDetailsFocused: (() -> Unit)? = null,
    onDeviceChange: (String) -> Unit,
) {
    // Marker value that stands for "nothing selected"
    val fakeColorId = "isFakeColor"
    val localFocus = LocalFocusManager.current
    // This one requester is bound only to the free-text field, so in buttonMode it is never
    // attached.
    val otherFocusRequester = remember { mutableStateOf(FocusRequester()) }

    // True while the "Other" area inside ToggleComposable is shown.
    val toggle = remember { mutableStateOf(false) }
    // Only the initial value; the block below may rewrite it on later recompositions when value
    // changes.
    val selectedValue = remember { mutableStateOf(if (value == fakeColorId) "" else value) }
    val otherValue = remember { mutableStateOf("") }

    // The marker is normalised to "" here too, so it can only match an item whose id is empty.
    val isFirst = firstRow.any {
        it.id == if (value == fakeColorId) "" else value
    }
    val isSecond = secondRow.any {
        it.id == if (value == fakeColorId) "" else value
    }

    val isFocused = remember { mutableStateOf(false) }
    val timeScope = rememberCoroutineScope()

    // A value found in neither row is a free-text "other" entry
    if (!isFirst && !isSecond && value.isNotEmpty()) {
        // Restores a value not found in either row as "Other" with that value in otherValue. In
        // buttonMode, a value of "Small" from optionsButtonMode selects the "Other" button and
        // highlights "Small" inside the toggle.
        if (value != fakeColorId) {
            selectedValue.value = otherCaption.id
            otherValue.value = value
            toggle.value = true
        } else {
            selectedValue.value = ""
            otherValue.value = ""
            toggle.value = false
            // Reports "" so the caller swaps the marker for an empty value; on the next pass the
            // empty-value branch applies instead.
            onDeviceChange("")
        }
    } else if (value.isEmpty() && buttonMode) {
        // An empty value clears only the free text. The row selection and the toggle keep their
        // local state.
        otherValue.value = ""
    } else if (value.isEmpty()) {
        otherValue.value = ""
    }

    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Row(
                        modifier = Modifier.width(titleWidth)
                    ) {
                        // The title takes the accent colour while any control here, or the details
                        // field, has focus.
                        Text(
                            title,
                            color = if (!isFocused.value && !moreDetailsIsFocused) Color(0xFF434343) else Color(0xFF626FF5),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.regular,
                            letterSpacing = (-0.048).sp,
                            lineHeight = 17.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                Column(
                    modifier = Modifier.padding(start = titlePadding)
                ) {
                    Row {
                        // The "Left" placement puts "Other" before the first-row items. Its
                        // selection does not call onDeviceChange, so the caller keeps the old
                        // value until text is entered.
                        if (showOtherInFirstRow && otherInFirstRowOrientation == "Left") {
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                ButtonSelection(
                                    item = otherCaption,
                                    value = selectedValue.value,
                                    enabled = enabled,
                                    onClick = {
                                        if (toggle.value) {
                                            // The requester is only attached while the other field is shown
                                            try {
                                                otherFocusRequester.value.requestFocus()
                                            } catch (e: Exception) {
                                                // Reached when the requester is not attached, as in
                                                // buttonMode. Focus moves on and the caller may
                                                // focus its details field instead.
                                                localFocus.moveFocus(FocusDirection.Next)
                                                onRequestDetailsFocused?.invoke()
                                                logger.i(e)
                                            }
                                        }
                                    },
                                    setFocus = setFocus,
                                    showFocus = !moreDetailsIsFocused,
                                    onFocus = { focus ->
                                        isFocused.value = focus
                                        onFocus?.invoke(focus)
                                    },
                                    onValueChange = { id ->
                                        toggle.value = true
                                        selectedValue.value = id
                                    }
                                )
                            }
                        }

                        // The requesters are remembered by position in this loop, so a list whose
                        // length changes between compositions shifts them to other items.
                        firstRow.forEachIndexed { index, item ->
                            val focusRequester = remember { FocusRequester() }
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                // Only the first item takes the initial setFocus. After a pick,
                                // focus is requested again so it stays on the pressed button once
                                // the toggle area collapses.
                                ButtonSelection(
                                    item = item,
                                    value = selectedValue.value,
                                    enabled = enabled,
                                    setFocus = if (index == 0) setFocus else false,
                                    requester = focusRequester,
                                    showFocus = !moreDetailsIsFocused,
                                    onFocus = { focus ->
                                        isFocused.value = focus
                                        onFocus?.invoke(focus)
                                    },
                                    onValueChange = { id ->
                                        toggle.value = false
                                        selectedValue.value = id
                                        onDeviceChange(id)
                                        timeScope.launch { focusRequester.requestFocus() }
                                    }
                                )
                            }
                        }

                        // The "Right" placement clears the reported value as soon as "Other" is
                        // chosen. The value is reported again once text is typed or an option is
                        // picked.
                        if (showOtherInFirstRow && otherInFirstRowOrientation == "Right") {
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                ButtonSelection(
                                    item = otherCaption,
                                    value = selectedValue.value,
                                    enabled = enabled,
                                    onClick = {
                                        if (toggle.value) {
                                            // The requester is only attached while the other field is shown
                                            try {
                                                otherFocusRequester.value.requestFocus()
                                            } catch (e: Exception) {
                                                localFocus.moveFocus(FocusDirection.Next)
                                                onRequestDetailsFocused?.invoke()
                                                logger.i(e)
                                            }
                                        } else {
                                            // Pressing "Other" before it is selected moves focus
                                            // onward instead of reaching the hidden field.
                                            localFocus.moveFocus(FocusDirection.Next)
                                        }
                                    },
                                    showFocus = !moreDetailsIsFocused,
                                    onFocus = { focus ->
                                        isFocused.value = focus
                                        onFocus?.invoke(focus)
                                    },
                                    onValueChange = { id ->
                                        toggle.value = true
                                        selectedValue.value = id
                                        onDeviceChange("")
                                    }
                                )
                            }
                        }
                    }

                    // The second row is drawn only when it has items, so showOtherInSecondRow has
                    // no effect with an empty secondRow.
                    if (secondRow.isNotEmpty()) {
                        Row(
                            modifier = Modifier.padding(top = 10.dp)
                        ) {
                            secondRow.forEach { item ->
                                Column(
                                    modifier = Modifier.padding(end = 12.dp)
                                ) {
                                    ButtonSelection(
                                        item = item,
                                        value = selectedValue.value,
                                        enabled = enabled,
                                        showFocus = !moreDetailsIsFocused,
                                        onFocus = { focus ->
                                            isFocused.value = focus
                                            onFocus?.invoke(focus)
                                        },
                                        onValueChange = { id ->
                                            toggle.value = false
                                            selectedValue.value = id
                                            onDeviceChange(id)
                                        }
                                    )
                                }
                            }

                            // Unlike the first-row variants, a failed focus request here is only
                            // logged and focus stays where it is.
                            if (showOtherInSecondRow) {
                                Column(
                                    modifier = Modifier.padding(end = 12.dp)
                                ) {
                                    ButtonSelection(
                                        item = otherCaption,
                                        value = selectedValue.value,
                                        enabled = enabled,
                                        onClick = {
                                            if (toggle.value) {
                                                // The requester is only attached while the other field is shown
                                                try {
                                                    otherFocusRequester.value.requestFocus()
                                                } catch (e: Exception) {
                                                    // Reached when the requester is not attached, as in
                                                    // buttonMode.
                                                    logger.i(e)
                                                }
                                            } else {
                                                localFocus.moveFocus(FocusDirection.Next)
                                            }
                                        },
                                        showFocus = !moreDetailsIsFocused,
                                        onFocus = { focus ->
                                            isFocused.value = focus
                                            onFocus?.invoke(focus)
                                        },
                                        onValueChange = { id ->
                                            toggle.value = true
                                            selectedValue.value = id
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Everything inside is shown only while "Other" is the active choice. Picking any row
            // item sets toggle to false and hides it again.
            ToggleComposable(toggle.value) {
                // In buttonMode the extra options are compared against otherValue, not
                // selectedValue, so they keep their own highlight apart from the "Other" button.
                if (buttonMode) {
                    Row {
                        optionsButtonMode.forEach { option ->
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                // Picking an option reports its id directly as the device value.
                                ButtonSelection(
                                    item = option,
                                    value = otherValue.value,
                                    enabled = enabled,
                                    showFocus = !moreDetailsIsFocused,
                                    onFocus = { focus ->
                                        isFocused.value = focus
                                        onFocus?.invoke(focus)
                                    },
                                    onValueChange = { id ->
                                        otherValue.value = id
                                        onDeviceChange(id)
                                    }
                                )
                            }
                        }
                    }
                } else {
                    // Each keystroke is reported, so the caller sees partial text such as "Ip"
                    // before "Ipad".
                    OutlinedTextField(
                        value = otherValue.value,
                        onValueChange = { text ->
                            otherValue.value = text
                            onDeviceChange(text)
                        },
                        modifier = Modifier
                            .focusRequester(otherFocusRequester.value)
                            .onFocusChanged { state ->
                                isFocused.value = state.isFocused
                                // isFocused is shared by every control here, so the title colour
                                // follows whichever reported focus last.
                                onFocus?.invoke(state.isFocused)
                            },
                        enabled = enabled,
                        label = { Text(otherText) },
                        placeholder = { Text(otherPlaceHolder) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(onNext = {
                            if (nextFieldFocused != null) {
                                // An explicit next target takes priority over the focus manager's
                                // default order.
                                nextFieldFocused.requestFocus()
                            } else {
                                localFocus.moveFocus(FocusDirection.Next)
                            }
                        })
                    )
                }
            }
        }
    }
}
