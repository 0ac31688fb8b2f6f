package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.customer.CustomerItemCsv

@Composable
fun CustomerImportHeaderTable(
    text: String,
    weight: Dp,
    alignment: Alignment.Horizontal,
) {
    // `weight` is used as a fixed width in dp; fillMaxHeight with centered arrangement vertically
    // centers the label in the header.
    Column(
        modifier = Modifier.fillMaxHeight().width(weight),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = alignment,
    ) {
        Text(
            text = text,
            lineHeight = 16.sp,
            fontSize = 14.sp,
            color = Color(0xFF4D4D4D),
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.regular,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
fun CheckInDeviceSelectionComponent.Model.CustomerItemRow(
    item: CustomerItemCsv,
) {
    // Hover state lives per row and starts false, so every row first renders with a white
    // background; the Enter and Exit handlers below are what flip it.
    val isHovered = remember { mutableStateOf(value = false) }
    // Validity only shows while hovered: valid rows get a light grey tint, invalid rows a light
    // red one, and any unhovered row is white.
    val rowBgColor = if (isHovered.value)
        (if (item.itemValid) Color(0xFFF7F8FC) else Color(0xFFFFF7F6))
    else Color.White

    // Invalid items get a red text color while hovered
    val textColor = if (!item.itemValid && isHovered.value) Color(0xFFDB3B3B) else Color(0xFF4D4D4D)
    val rowShape = RoundedCornerShape(10.dp)

    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The hover handlers sit on the Surface, so hover follows the Surface's own bounds rather
        // than the full-width Row.
        Surface(
            modifier = Modifier
                .onPointerEvent(PointerEventType.Enter) { scope, event ->
                    customerItemRowHoverEnter(isHovered, scope, event)
                }
                .onPointerEvent(PointerEventType.Exit) { scope, event ->
                    customerItemRowHoverExit(isHovered, scope, event)
                },
            shape = rowShape,
            color = rowBgColor,
            contentColor = Color.White,
            elevation = 0.dp,
        ) {
            customerItemRowContent(
                item = item,
                textColor = textColor,
                isHovered = isHovered,
                model = this@CustomerItemRow,
            )
        }
    }
}
