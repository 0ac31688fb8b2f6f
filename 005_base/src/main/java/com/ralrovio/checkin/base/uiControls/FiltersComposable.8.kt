package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.model.DdlItem

// Clickable filter row with a checkbox; while the row is hovered an "only" option is shown.
@Composable
fun <T> CheckBoxDropDownItemFilter(
    item: DdlItem<T>,
    selectedValues: List<DdlItem<T>>? = null,
    showOnly: Boolean = true,
    onSelectItem: (DdlItem<T>, Boolean) -> Unit
) {
    // Shared with the Checkbox, so a press anywhere on the row shows the checkbox's indication
    // while the row itself draws none.
    val interactionSource =
        remember { MutableInteractionSource() }
    val rowFocused = remember { mutableStateOf(false) }
    val onlyFocused = remember { mutableStateOf(false) }

    // Remembered so the same handler instance is passed on every recomposition.
    val enterHandler: AwaitPointerEventScope.(PointerEvent) -> Unit = remember {
        { event ->
            if (event.type == PointerEventType.Enter) {
                // The flag is flipped, not set, and the exit handler flips it back, so it matches
                // the hover state only while Enter and Exit arrive in strict alternation.
                rowFocused.value = rowFocused.value.not()
            }
        }
    }
    val exitHandler: AwaitPointerEventScope.(PointerEvent) -> Unit = remember {
        { event ->
            if (event.type == PointerEventType.Exit) {
                rowFocused.value = rowFocused.value.not()
            }
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth()
            .pointerHoverIcon(PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter, handler = enterHandler)
            .onPointerEvent(PointerEventType.Exit, handler = exitHandler)
            .background(Color.White)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = remember(item, onSelectItem) { { onSelectItem(item, false) } }
            ),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth().height(30.dp),
            color = Color.White,
            contentColor = Color.White
        ) {
            val highlight = MaterialTheme.colors.primary.copy(0.5f)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Matched by value, not by instance. A null list leaves every item unchecked.
                val checked = selectedValues?.find { c -> c.value == item.value } != null
                // Ticking the box reports the same as a row click. The Boolean is false for both
                // and true only for the Only option, so the caller decides the new checked state.
                Checkbox(
                    modifier = Modifier.padding(end = 5.dp),
                    checked = checked,
                    onCheckedChange = { onSelectItem(item, false) },
                    interactionSource = interactionSource
                )

                // A null display value shows as an empty label.
                Text(
                    text = item.displayValue ?: "",
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.9f),
                    fontSize = 16.sp,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 5.dp, end = 10.dp)
                )

                if (showOnly && rowFocused.value) {
                    // This has its own clickable, which takes the press, so the row's click does
                    // not also fire.
                    Text(
                        modifier = Modifier.clickable(onClick = {
                            onSelectItem(item, true)
                        }).padding(start = 5.dp, end = 5.dp).drawBehind {
                            // Reading the state inside drawBehind redraws the outline when the
                            // pointer enters or leaves the Only text.
                            if (onlyFocused.value) {
                                drawRoundRect(
                                    color = highlight,
                                    style = Stroke(2f),
                                    cornerRadius = CornerRadius(5f, 5f)
                                )
                            }
                        }.onPointerEvent(PointerEventType.Enter, handler = { onlyFocused.value = true })
                            .onPointerEvent(PointerEventType.Exit, handler = { onlyFocused.value = false }),
                        text = "Only",
                        style = MaterialTheme.typography.button
                    )
                }
            }
        }
    }
}
