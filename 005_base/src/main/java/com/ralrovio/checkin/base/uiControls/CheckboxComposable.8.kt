package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.util.Roboto

@Composable
fun CheckboxGroupRow(
    checkboxGroup: CheckboxGroup = CheckboxGroup("", false),
    fontSize: TextUnit = 12.sp,
    height: Dp = 48.dp,
    width: Dp,
    showOnly: Boolean = false,
    onClick: (name: String, showOnly: Boolean) -> Unit
) {
    // Seeded from checkboxGroup.checked, then flipped locally by row clicks. The label colour and
    // the checkbox both read this value.
    var isChecked by mutableStateOf(checkboxGroup.checked)
    var onlyFocused by mutableStateOf(false)
    // True while the pointer is over the row. Together with showOnly it decides whether the "Only"
    // button is drawn.
    var rowFocused by mutableStateOf(false)

    // Shared by the row and the "Only" button clickables. Both pass indication = null, so neither
    // shows press feedback.
    val interactionSource = remember { MutableInteractionSource() }

    // Enter and Exit on the outer Column track hover over the whole row, including the "Only"
    // button area.
    Column(
        modifier = Modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { isChecked = !isChecked }
            )
            .onPointerEvent(PointerEventType.Enter) { rowFocused = true }
            .onPointerEvent(PointerEventType.Exit) { rowFocused = false }
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .background(Color.White),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Row(
                    modifier = Modifier.fillMaxHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier.padding(start = 12.5.dp),
                    ) {
                        // Reports the checkbox's new state as onClick's second argument. A click
                        // elsewhere on the row only flips isChecked and never calls onClick.
                        CheckboxUI(
                            checked = isChecked,
                            size = 32.dp,
                            onCheckedChange = { checked ->
                                onClick(checkboxGroup.name, checked)
                            }
                        )
                    }
                    Column {
                        // Single line, so a long group name is cut rather than growing the row.
                        Text(
                            checkboxGroup.name,
                            color = if (isChecked) Color(0xFF626FF5) else Color(0xFF777777),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W500,
                            fontFamily = Roboto.regular,
                            maxLines = 1
                        )
                    }
                }
            }
            // "Only" button, shown while the row is hovered; reports the group with showOnly = true
            if (showOnly) {
                // The button leaves the composition when the pointer exits the row, so onlyFocused
                // stops being updated until it is drawn again.
                if(rowFocused) {
                    Column(modifier = Modifier.padding(end = 15.dp)) {
                        val shape = RoundedCornerShape(4.dp)
                        // Hovering the button switches the fill and border to the hover palette.
                        // The border then uses the same 0xFF626FF5 as the checked label.
                        val backgroundColor =
                            if (onlyFocused) Color(0xFFF7F8FC) else Color(0xFFEBEBEB)
                        val contentColor =
                            if (onlyFocused) Color(0xFFF7F8FC) else Color(0xFFEBEBEB)
                        val borderColor =
                            if (onlyFocused) Color(0xFF626FF5) else Color(0xFFEBEBEB)

                        val modifier = Modifier
                            .pointerHoverIcon(PointerIcon.Hand)
                            .onPointerEvent(
                                PointerEventType.Enter,
                                onEvent = { onlyFocused = true }
                            )
                            .onPointerEvent(
                                PointerEventType.Exit,
                                onEvent = { onlyFocused = false }
                            )
                            .background(Color.White)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = { onClick(checkboxGroup.name, true) }
                            )
                        Surface(
                            modifier = modifier,
                            shape = shape,
                            color = backgroundColor,
                            contentColor = contentColor,
                            border = BorderStroke(1.dp, borderColor),
                            elevation = 0.dp,
                        ) {
                            // The width and height parameters size only this button box. The row
                            // itself fills the available height.
                            Box(
                                modifier = Modifier.width(width).height(height),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    "Only",
                                    color = lightStartBarColor,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular
                                )
                            }

                        }
                    }
                }
            }
        }
    }
}
