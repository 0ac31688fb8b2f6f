package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.logger.Logger

private val logger = Logger("BatchManualTestFormComposable")

@Composable
fun ButtonSelection(
    value: StringItem,
    currentValue: String,
    enabled: Boolean,
    onTab: (() -> Unit)? = null,
    onFocusRequester: ((FocusRequester) -> Unit)? = null,
    onClick: (String) -> Unit,
) {
    val focusManager = LocalFocusManager.current
    val fRequester = remember { FocusRequester() }
    // Runs on every recomposition, handing the caller the same remembered requester each time.
    onFocusRequester?.invoke(fRequester)

    val elevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
    )

    val shape = RoundedCornerShape(7.dp)

    val colors = ButtonDefaults.buttonColors(
        backgroundColor = if (currentValue == value.id) Color.White else Color(0xFFEFEFEF),
        contentColor = if (currentValue == value.id) Color.White else Color(0xFFEFEFEF),
        disabledBackgroundColor = if (currentValue == value.id) Color.White else Color(0xFFEFEFEF),
        disabledContentColor = if (currentValue == value.id) Color.White else Color(0xFFEFEFEF)
    )

    val padding = PaddingValues(start = 10.dp, end = 10.dp)

    val border = BorderStroke(
        width = 1.dp,
        color = if (currentValue == value.id) Color(0xFF626FF5) else Color(0xFFEFEFEF)
    )

    val modifier = Modifier
        .widthIn(min = 0.dp, max = 180.dp)
        .focusRequester(fRequester)
        .pointerHoverIcon(if (!enabled) PointerIcon.Default else PointerIcon.Hand)
        .onKeyEvent(remember(onTab, focusManager) {
            {
                // Tab moves focus to the next element unless the caller handles it
                if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {
                    // A caller-supplied onTab fully replaces the default move to the next element.
                    if (onTab == null) {
                        focusManager.moveFocus(FocusDirection.Next)
                    } else {
                        onTab.invoke()
                    }
                }
                // Every key event is reported as consumed, not only Tab, so none propagates past
                // this button.
                true
            }
        })

    Button(
        onClick = remember(value, onClick) {
            {
                onClick(value.id)
                // requestFocus throws if the requester is not attached to a focusable node; the
                // click has already been delivered, so the failure is only logged.
                try {
                    fRequester.requestFocus()
                } catch (ignore: Exception) {
                    logger.i(ignore)
                }
            }
        },
        modifier = modifier,
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        border = border,
        colors = colors,
        contentPadding = padding
    ) {
        buttonSelectionContent(value = value, rowScope = this)
    }

    // Keyed on Unit, so the effect starts once when the button enters composition and is not
    // restarted when value or currentValue change.
    DisposableEffect(Unit) { buttonSelectionFocusEffect(fRequester = fRequester, scope = this) }
}
