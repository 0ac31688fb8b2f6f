package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextArea
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource

private val logger = Logger("CheckManualTestForm")

@Composable
fun checkInManualTestFormCommentsComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    nextFieldFocused: FocusRequester? = null
) {
    // Drives the label colour, which highlights while the text area has focus.
    val isFocused = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.width(175.dp)) {
            Text(
                text = stringResource(MR.strings.checkins_device_manual_additional_comments).replaceFirstChar {
                    // Upper-cases only the first character of the localized string and leaves the
                    // rest as is.
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                },
                color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(modifier = Modifier.width(756.dp).padding(start = 31.dp)) {
            val commentsValue = value
            val comments = stringResource(MR.strings.checkins_device_manual_type_anything).replaceFirstChar {
                if (it.isLowerCase()) it.titlecase() else it.toString()
            }
            // When saving is allowed, jump to the given next field if there is one; otherwise just move focus on.
            val onDoneAction: () -> Unit = remember(model, nextFieldFocused, focusManager) {
                {
                    try {
                        // A null model or state counts as not allowed.
                        val isOk = model?.state?.value?.allowSaveTest == true
                        if (isOk) {
                            // The elvis fallback runs only when nextFieldFocused is null, since
                            // requestFocus returns a non-null result.
                            nextFieldFocused?.requestFocus()
                                ?: focusManager.moveFocus(FocusDirection.Next)
                        } else {
                            focusManager.moveFocus(FocusDirection.Next)
                        }
                    } catch (ex: Exception) {
                        // Done still advances focus after any failure, so the user is never stuck
                        // in this field.
                        logger.i(ex)
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                }
            }
            // No keys are needed because isFocused is itself remembered and keeps the same
            // instance.
            val onFocusChangedEvent: (FocusState) -> Unit = remember { { focus -> checkInManualTestFormFocusChanged(isFocused, focus) } }
            // Keyed on model and manualTest so edits go to the current test and its index, not
            // ones captured earlier.
            val onValueChangedEvent: (String) -> Unit = remember(model, manualTest) { { str -> checkInManualTestFormValueChanged(model, manualTest, str) } }
            ManualFormCustomTextArea(
                value = commentsValue,
                hint = comments,
                disabled = !enabled,
                onDone = onDoneAction,
                onFocusChangedEvent = onFocusChangedEvent,
                onValueChangedEvent = onValueChangedEvent
            )
        }
    }
}

private fun checkInManualTestFormFocusChanged(isFocused: MutableState<Boolean>, focusState: FocusState) {
    isFocused.value = focusState.isFocused
}

private fun checkInManualTestFormValueChanged(model: CheckInManualTestFormComponent.Model?, manualTest: CheckInTest.CheckInManualTest, str: String) {
    try {
        val prevValue = manualTest.withState[CheckInTestBase.VALUE]
        // Typing that leaves the text equal to the stored VALUE sends no action, so the model only
        // sees real edits.
        if (str == prevValue)
            return
        // A missing or non-Int AUTO_TEST_INDEX makes the cast throw; the catch below logs it and
        // this edit is dropped.
        model?.uiAction(
            UiAction.ManualInputChangedAction(
                value = CheckInTestValue(
                    manualTest.withState[CheckInTestBase.AUTO_TEST_INDEX] as Int,
                    str
                ),
                index = manualTest.withState[CheckInTestBase.AUTO_TEST_INDEX] as Int
            )
        )
    } catch (ex: Exception) {
        logger.i(ex)
    }
}
