package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.logger.Logger
import com.ralrovio.logger.i
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Logs exceptions from focus requests in this file.
 */
private val logger: Logger = Logger(className = "BatchManualTestFormComposable.kt")

@Composable
fun CheckInManualTestFormButtonSelector(
    value: String,
    title: String,
    otherText: String = "",
    otherCaption: StringItem = StringItem(
        id = "Other",
        title = stringResource(MR.strings.checkins_select_device_other)
    ),
    placeholder: String = stringResource(MR.strings.diagnostic_manual_test_answer),
    firstRow: List<StringItem>,
    secondRow: List<StringItem> = emptyList(),
    showOtherInFirstRow: Boolean = false,
    showOtherInSecondRow: Boolean = false,
    enabled: Boolean,
    otherInFirstRowOrientation: String = "Right", // - ORIENTATION OF OTHER IN FIRST ROW - LEFT and RIGHT.
    startPadding: Dp,
    nextFieldFocused: FocusRequester? = null,
    onFocusRequester: ((FocusRequester) -> Unit)? = null,
    onDeviceChange: (String) -> Unit
) {
    val focusManager = LocalFocusManager.current
    // Kept in remembered state so the same requester is shared by the buttons and the text field
    // across recompositions.
    val otherFocusRequester = remember { mutableStateOf(FocusRequester()) }
    // Controls whether the free-text field below the buttons is visible.
    var toggle = remember { mutableStateOf(false) }
    // Starts from value; later taps change it locally, and value is not re-read unless it matches
    // no option.
    var selectedValue = remember { mutableStateOf(value) }
    // Holds the typed "Other" text; it is reset from value only when value matches no option.
    var otherValue = remember { mutableStateOf("") }

    // True only when value equals the id of a first-row option, not when "Other" is chosen.
    val isOtherInFirstRow = firstRow.any { it.id == value }
    val isOtherInSecondRow = secondRow.any { it.id == value }
    // Handle to the pending delayed report so a newer tap can cancel it before it fires.
    var btnJob: Job? = null
    val coroutine = rememberCoroutineScope()
    // If the selected value is different from the options
    if (!isOtherInFirstRow && !isOtherInSecondRow && value.isNotEmpty()) {
        selectedValue.value = otherCaption.id
        otherValue.value = value
        toggle.value = true
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column {
            Row(
                verticalAlignment = Alignment.Top
            ) {
                Column {
                    Row(
                        modifier = Modifier
                            .padding(
                                start = 32.dp,
                                top = 10.dp,
                                end = 21.dp,
                                bottom = 20.dp
                            )
                            .width(150.dp)
                    ) {
                        Text(
                            text = title,
                            color = Color(0xFF434343),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.regular,
                            lineHeight = 18.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                Column(
                    modifier = Modifier
                        .padding(start = startPadding)
                ) {
                    Row {
                        // The comparison is exact and case-sensitive. Any string other than "Left"
                        // or "Right" hides "Other" in the first row even when showOtherInFirstRow
                        // is true.
                        if (showOtherInFirstRow && otherInFirstRowOrientation == "Left") {
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                ButtonSelection(
                                    otherCaption,
                                    selectedValue.value,
                                    enabled,
                                    function = remember {
                                        { id: String ->
                                            toggle.value = !toggle.value
                                            selectedValue.value = id
                                        }
                                    }
                                )
                            }
                        }
                        firstRow.forEachIndexed { index, item ->
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                // Only the first option receives onFocusRequester, so the caller
                                // can focus this selector at its first button.
                                if (index == 0) {
                                    ButtonSelection(
                                        item,
                                        selectedValue.value,
                                        enabled,
                                        onFocusRequester = onFocusRequester,
                                        function = { id ->
                                            toggle.value = false
                                            if (btnJob?.isActive == true) btnJob?.cancel()
                                            selectedValue.value = id
                                            btnJob = coroutine.launch {
                                                // Waits 100 ms before reporting. onDeviceChange
                                                // fires only if this id is still selected
                                                // afterwards. For example, tapping A and then B
                                                // within 100 ms reports only B.
                                                delay(100)
                                                // A later tap may have changed the selection during
                                                // the delay. A stale id is then dropped.
                                                if (selectedValue.value == id) {
                                                    onDeviceChange(id)
                                                }
                                            }
                                        }
                                    )
                                } else {
                                    ButtonSelection(
                                        item,
                                        selectedValue.value,
                                        enabled,
                                        function = { id ->
                                            toggle.value = false
                                            if (btnJob?.isActive == true) btnJob?.cancel()
                                            selectedValue.value = id
                                            btnJob = coroutine.launch {
                                                delay(100)
                                                if (selectedValue.value == id) {
                                                    onDeviceChange(id)
                                                }
                                            }
                                        }
                                    )
                                }
                            }
                        }
                        if (showOtherInFirstRow && otherInFirstRowOrientation == "Right") {
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                // Moves focus after this button. If the text field is open, focus
                                // goes into it; otherwise it goes to the next focusable element.
                                ButtonSelection(
                                    otherCaption,
                                    selectedValue.value,
                                    enabled,
                                    remember(focusManager) {
                                        {
                                            if (toggle.value) {
                                                // requestFocus can throw when the requester is not
                                                // yet attached to a composed field. That case is
                                                // logged instead of crashing.
                                                try {
                                                    otherFocusRequester.value.requestFocus()
                                                } catch (e: Exception) {
                                                    logger.i(e)
                                                }
                                            } else {
                                                focusManager.moveFocus(FocusDirection.Next)
                                            }
                                        }
                                    },
                                    function = remember {
                                        { id: String ->
                                            toggle.value = !toggle.value
                                            selectedValue.value = id
                                        }
                                    }
                                )
                            }
                        }
                    }
                    // The second row is drawn when it has options or when it only holds "Other".
                    if (secondRow.isNotEmpty() || showOtherInSecondRow) {
                        Row(
                            modifier = Modifier.padding(top = 10.dp)
                        ) {
                            secondRow.forEach {
                                Column(
                                    modifier = Modifier.padding(end = 12.dp)
                                ) {
                                    ButtonSelection(
                                        title = it,
                                        value = selectedValue.value,
                                        enabled = enabled,
                                        function = { s ->
                                            toggle.value = false
                                            if (btnJob?.isActive == true) btnJob?.cancel()
                                            selectedValue.value = s
                                            coroutine.launch {
                                                // Same 100 ms wait-and-recheck as the first row, so
                                                // a quicker later tap suppresses this report.
                                                delay(100)
                                                if (selectedValue.value == s) {
                                                    onDeviceChange(s)
                                                }
                                            }
                                        },
                                    )
                                }
                            }
                            if (showOtherInSecondRow) {
                                Column(
                                    modifier = Modifier.padding(end = 12.dp)
                                ) {
                                    ButtonSelection(
                                        otherCaption,
                                        selectedValue.value,
                                        enabled,
                                        remember(focusManager) {
                                            {
                                                if (toggle.value) {
                                                    try {
                                                        otherFocusRequester.value.requestFocus()
                                                    } catch (e: Exception) {
                                                        logger.i(e)
                                                    }
                                                } else {
                                                    focusManager.moveFocus(FocusDirection.Next)
                                                }
                                            }
                                        },
                                        function = remember {
                                            { id: String ->
                                                toggle.value = !toggle.value
                                                selectedValue.value = id
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
            ToggleComposable(toggle.value) {
                BatchTextInputField(
                    modifier = Modifier.focusRequester(otherFocusRequester.value),
                    value = otherValue.value.ifEmpty { otherText },
                    enabled = enabled,
                    hint = placeholder,
                    nextFieldFocused = nextFieldFocused,
                    focusManager = focusManager,
                    onDeviceChange = onDeviceChange,
                    onTextChange = {
                        otherValue.value = it
                    }
                )
            }
        }
    }
}
