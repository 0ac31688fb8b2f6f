package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Checkbox
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.model.DdlItem

/**
 * Renders one DdlItem as a full-width row. With showOnly (the default) only the label is drawn;
 * otherwise a checkbox precedes it. A null item.text is shown as an empty label.
 */
@Composable
fun <T> GenericCheckboxGroupRow(
    item: DdlItem<T>,
    isChecked: Boolean,
    showOnly: Boolean = true,
    onClick: (DdlItem<T>, Boolean) -> Unit
) {
    // Shared by the row's clickable and the checkbox's indication, so a press anywhere on the row
    // shows its ripple on the checkbox rather than across the whole row.
    val interactionSource = remember { MutableInteractionSource() }
    // Set while the pointer hovers over the row
    val rowFocused = remember { mutableStateOf(false) }
    val onlyFocused = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth()
            .pointerHoverIcon(PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter) { rowFocused.value = true }
            .onPointerEvent(PointerEventType.Exit) { rowFocused.value = false }
            .background(color = Color.White)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    onClick(item, false)
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Fixed 30dp height keeps every row the same size whichever branch is drawn.
        Surface(
            color = Color.White, contentColor = Color.White,
            modifier = Modifier.fillMaxWidth().height(30.dp),
            content = {
                Row {
                    if (showOnly) {
                        Text(
                            modifier = Modifier.align(Alignment.CenterVertically),
                            text = item.text ?: "",
                            style = AppFont.smallWithColor(Color.Black)
                        )
                    } else {
                        // Checked state is not held here: the caller must pass the updated
                        // isChecked back, or the box stays as it was.
                        Checkbox(
                            modifier = Modifier.align(Alignment.CenterVertically).then(
                                if (onlyFocused.value) {
                                    Modifier
                                        .background(BORDER_COLOR.copy(alpha = alphaBorderCornerShape), CircleShape)
                                } else {
                                    Modifier
                                }
                            )
                                .indication(interactionSource, rememberRipple()),
                            checked = isChecked,
                            onCheckedChange = {
                                if (showOnly) {
                                    onClick(item, false)
                                } else {
                                    // it is the requested new state, the opposite of isChecked.
                                    onClick(item, it)
                                }
                            }
                        )
                        Text(
                            modifier = Modifier.align(Alignment.CenterVertically),
                            text = item.text ?: "",
                            style = AppFont.mediumWithColor(color = Color.Black)
                        )
                    }
                }
            }
        )
    }
}
