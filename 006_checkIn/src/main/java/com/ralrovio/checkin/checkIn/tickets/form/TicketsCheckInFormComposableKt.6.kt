package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.logger.Logger

private val logger = Logger("CheckManualTestForm")

@Composable
private fun MultipleSelector(
    valuesList: List<StringItem>,
    otherValue: String,
    title: String,
    otherText: String,
    otherCaption: StringItem,
    otherPlaceHolder: String,
    firstRow: List<TicketFieldValueDefinition>,
    secondRow: List<TicketFieldValueDefinition>,
    showOtherInFirstRow: Boolean,
    showOtherInSecondRow: Boolean,
    enabled: Boolean,
    nextFieldFocused: FocusRequester? = null,
    onCommentChange: (String) -> Unit,
    onOptionSelected: (String) -> Unit,

    ) {
    // Integer division: 24 characters give 0, 60 give 2, used below as vertical padding in dp.
    val extraHeight =
        otherValue.length / 25// si el texto es más largo indicar una mayor altura adicional al padding del control

    val isFocused = remember { mutableStateOf(false) }
    // The field hands its own requester back through setFocusRequester, which replaces this
    // initial one.
    val otherFocusRequester = remember { mutableStateOf(FocusRequester()) }

    // Free-text field for the "other" value, shown in whichever row is configured for it
    val otherCommentField: @Composable () -> Unit = {
        val onTabOrEnterPressed = remember(nextFieldFocused) {
            {
                // requestFocus throws when the requester is not attached to a composed node, for
                // example when the next field is not shown; that case is logged instead of
                // crashing.
                try {
                    nextFieldFocused?.requestFocus()
                } catch (e: Exception) {
                    logger.i(e)
                }
            }
        }

        val onFocused = remember {
            { state: Boolean -> isFocused.value = state }
        }

        val setOtherFocusRequester = remember {
            { requester: FocusRequester -> otherFocusRequester.value = requester }
        }
        val onTextChanged = remember(onCommentChange) {
            { text: String -> onCommentChange(text) }
        }

        ManualFormCustomTextField(
            value = otherValue,
            placeholder = otherPlaceHolder,
            enabled = true,
            readOnly = !enabled,
            onTabOrEnterPressed = onTabOrEnterPressed,
            onFocused = onFocused,
            setFocusRequester = setOtherFocusRequester,
            onTextChanged = onTextChanged,
        )
    }

    Column {
        Text(
            text = title,
            modifier = Modifier.padding(bottom = dp(10)),
            fontSize = 16.sp.textDp(),
            fontFamily = Roboto.light,
            fontWeight = FontWeight.W400,
            letterSpacing = 0.35250003.sp,
            color = Color.Black
        )

        // The Box takes the minimum intrinsic height of its children, so the overlay text below is
        // laid over the rows without growing them.
        Box(modifier = Modifier.height(IntrinsicSize.Min)) {
            Column {
                Row(modifier = Modifier.padding(bottom = dp(3))) {
                    firstRow.forEach {
                        // The remembered state is overwritten on every recomposition, so it always
                        // holds the latest valuesList.
                        val currentValues =
                            remember { mutableStateOf(valuesList) }.apply {
                                value = valuesList
                            }.value

                        ButtonMultipleSelection(
                            textButton = it.display,
                            currentValues = currentValues,
                            enabled = enabled,
                            onTab = {

                            },
                            onFocus = {},
                            onClick = {
                                onOptionSelected(it.text)
                            }
                        )
                    }
                    // If both row flags are true, the field is drawn twice, and both copies share
                    // otherValue and the focus state.
                    if (showOtherInFirstRow) {
                        otherCommentField()

                    }
                }
                Row() {
                    secondRow.forEach {
                        val currentValues =
                            remember { mutableStateOf(valuesList) }.apply {
                                value = valuesList
                            }.value

                        ButtonMultipleSelection(
                            textButton = it.display,
                            currentValues = currentValues,
                            enabled = enabled,
                            onTab = {

                            },
                            onFocus = {},
                            onClick = {
                                onOptionSelected(it.text)
                            }
                        )
                    }
                    if (showOtherInSecondRow) {
                        otherCommentField()
                    }
                }
            }

            // Only when the field is read-only and empty is this text drawn, over the buttons and
            // field.
            if (otherValue.isEmpty() && !enabled) {
                Text(
                    text = otherText,
                    modifier = Modifier.padding(5.dp, extraHeight.dp),
                    fontSize = 18.sp.textDp(),
                    fontFamily = Roboto.light,
                    fontWeight = FontWeight.W400,
                    letterSpacing = 0.2.sp,
                    color = Color(0xFF545F65),
                )
            }

        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ButtonMultipleSelection(
    textButton: StringItem,
    currentValues: List<StringItem>,
    enabled: Boolean,
    onTab: () -> Unit,
    onFocus: ((Boolean) -> Unit)? = null,
    onClick: (StringItem) -> Unit

) {

    val fRequester = remember { FocusRequester() }
    val isFocused = remember { mutableStateOf(false) }
    val isHovered = remember { mutableStateOf(false) }

    var color by remember { mutableStateOf(Color(0xFFEFEFEF)) }

    Button(
        onClick = {
            if (currentValues.contains(textButton).not()) {
                onClick(textButton)
            }
        },
        modifier = Modifier
            .padding(start = 12.dp, end = 12.dp)
            .onPointerEvent(PointerEventType.Enter) {
                color = Color(0xFFEBEDFF)
                isHovered.value = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                // Leaving with the pointer keeps the highlight while the button still has focus.
                color = if (isFocused.value) Color(0xFFEBEDFF) else Color(0xFFEFEFEF)
                isHovered.value = false
            }
            .onFocusChanged {
                if (it.isFocused) {
                    isFocused.value = true
                    onFocus?.invoke(true)
                    // A focus change sets the color even while the pointer is over the button, so
                    // losing focus clears a hover highlight.
                    color = Color(0xFFEBEDFF)
                } else {
                    isFocused.value = false
                    onFocus?.invoke(false)
                    color = Color(0xFFEFEFEF)
                }
            }
            .focusRequester(fRequester)
            .onPreviewKeyEvent {
                // Because && binds tighter than ||, Enter is consumed on every event type while
                // Tab is consumed only on key-down; returning true keeps the event from reaching
                // the button's default handling.
                if (it.key == Key.Enter || it.key == Key.Tab && it.type == KeyEventType.KeyDown) {
                    onTab()
                    return@onPreviewKeyEvent true
                } else {
                    return@onPreviewKeyEvent false
                }
            },
        enabled = enabled,
        border = BorderStroke(1.dp, color = Color(0xFFF2F4F6)),
        shape = RoundedCornerShape(percent = 50),
        colors = ButtonDefaults.buttonColors(backgroundColor = color)

    ) {
        Text(
            text = textButton.text,
            color = Color(0xFF434343),
            fontSize = 15.sp,
            fontWeight = FontWeight.W400,
            fontFamily = Roboto.light,
            letterSpacing = 0.2.sp,
            lineHeight = 18.sp,
            overflow = TextOverflow.Ellipsis
        )
    }

    // With a Unit key this runs once, when the button first enters composition, so every button in
    // both rows asks for focus at that point.
    DisposableEffect(Unit) {
        fRequester.requestFocus()
        onDispose { }

    }
}
