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

/*
 * Content of one filter item row: a checkbox and the item label, plus a clickable
 * surface that is shown only when [showOnly] is set and the row is focused.
 */
@Composable
private fun checkBoxDropDownItemFilterLambda6_0(
    showOnly: Boolean,
    focused: MutableState<Boolean>,
    subList: List<DdlItem>?,
    temp: DdlItem,
    onSelectItem: (DdlItem, Boolean) -> Unit,
    onlyFocused: MutableState<Boolean>,
    interActionSource: MutableInteractionSource
) {
    // SpaceBetween keeps the checkbox and label at the start and pushes the optional surface to
    // the far end.
    Row(
        modifier = Modifier.fillMaxHeight().background(Color.White),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Column {
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Column(
                    modifier = Modifier
                        .padding(start = 12.5.dp)
                ) {
                    // A null subList counts as "nothing selected", so the box starts unchecked.
                    // The label colour at 73 uses the same test, so the two always agree.
                    CheckboxUI(
                        checked = subList?.contains(temp) == true,
                        modifierSize = 32.dp,
                        onSelectionChanged = { onSelectItem(temp, it) },
                        checkboxColor = Color(0xFFFFFFFF),
                        uncheckedColor = Color(0xFFF0F1FC),

                        )
                }

                Column {
                    // maxLines = 1 keeps long labels from growing the row's height.
                    Text(
                        text = temp.text,
                        color = if (subList?.contains(temp) == true) Color(0xFF626FF5) else Color(0xFF777777),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                        maxLines = 1
                    )
                }
            }
        }

        // This reads focused.value as Compose state, so the surface appears and disappears as
        // focus changes, and only while showOnly is set.
        if (showOnly && focused.value) {
            Column(
                modifier = Modifier
                    .padding(end = 15.dp)
            ) {
                // Pointer Enter/Exit set onlyFocused, which switches the fill, content and border
                // colours below. A click always calls onSelectItem with true, so it selects and
                // never clears the item. indication is null, so no ripple is drawn.
                Surface(
                    modifier = Modifier
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(
                            eventType = PointerEventType.Enter,
                            onEvent = { onlyFocused.value = true }
                        )
                        .onPointerEvent(
                            eventType = PointerEventType.Exit,
                            onEvent = { onlyFocused.value = false }
                        )
                        .background(Color.White)
                    .clickable(
                        interactionSource = interActionSource,
                        indication = null,
                        onClick = {
                            onSelectItem(temp, true)
                        }),
                    shape = RoundedCornerShape(4.dp),
                    color = if (onlyFocused.value) Color(0xFFF7F8FC) else Color(0xFFEBEBEB),
                    contentColor = if (onlyFocused.value) Color(0xFFF7F8FC) else Color(0xFFEBEBEB),
                    border = BorderStroke(
                        width = 1.dp,
                        color = if (onlyFocused.value) Color(0xFF626FF5) else Color(0xFFEBEBEB)
                    ),
                    elevation = 0.dp
                ) {
                    // Gets the same onlyFocused state, so its content can follow the hover styling
                    // of the surface.
                    checkBoxDropDownItemFilterLambda6_0_0_1_3(onlyFocused)
                }
            }
        }
    }
}
