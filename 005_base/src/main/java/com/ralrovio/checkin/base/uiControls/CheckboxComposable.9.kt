package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.DdlItem

// One row of the generic checkbox group: checkbox and label on the left,
// and in show-only mode a hover-highlighted action on the right while the row is focused.
@Composable
private fun genericCheckboxGroupRowContent(
    showOnly: Boolean,
    rowFocused: MutableState<Boolean>,
    isChecked: Boolean,
    onClick: (DdlItem, Boolean) -> Unit,
    item: DdlItem,
    onlyFocused: MutableState<Boolean>,
    interactionSource: MutableInteractionSource
) {
    // SpaceBetween pushes the hover action to the row's right edge, away from the label.
    Row(
        modifier = Modifier
            .fillMaxHeight()
            .background(Color.White),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier
                        .padding(
                            start = 12.5.dp
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The checkbox passes its new checked value straight through with the item.
                    CheckboxUI(
                        checked = isChecked,
                        size = 32.dp,
                        onCheckedChange = {
                            onClick(item, it)
                        }
                    )
                }

                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The label colour follows the checked state. A single line keeps long text
                    // from growing the row height.
                    Text(
                        item.text,
                        color = if (isChecked) Color(0xFF626FF5) else Color(0xFF777777),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                        maxLines = 1
                    )
                }
            }
        }

        // Both flags are read during composition, so the action appears or disappears as soon as
        // either changes. With showOnly false it is never shown.
        if (showOnly && rowFocused.value) {
            Column(
                modifier = Modifier
                    .padding(
                        end = 15.dp
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The click always reports true for this item, whatever the checkbox currently
                // shows. Ripple is off (indication = null), so the only visual feedback is the
                // hover colours driven by onlyFocused.
                Surface(
                    modifier = Modifier
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) {
                            // Hover state lives in the caller-owned onlyFocused, so it survives
                            // recomposition. It switches the fill, content colour and border at
                            // once.
                            onlyFocused.value = true
                        }
                        .onPointerEvent(PointerEventType.Exit) {
                            // Exit must reset the flag, or the highlight stays on after the
                            // pointer leaves.
                            onlyFocused.value = false
                        }
                        .background(Color.White)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                onClick(item, true)
                            }
                        ),
                    shape = RoundedCornerShape(4.dp),
                    color = if (onlyFocused.value) Color(0xFFF7F8FC) else Color(0xFFEBEBEB),
                    contentColor = if (onlyFocused.value) Color(0xFFF7F8FC) else Color(0xFFEBEBEB),
                    border = BorderStroke(1.dp, if (onlyFocused.value) Color(0xFF626FF5) else Color(0xFFEBEBEB)),
                ) {
                    // The inner content gets the same hover flag so it can match the surface
                    // highlight.
                    genericCheckboxGroupRowSurfaceContent(onlyFocused)
                }
            }
        }
    }
}
