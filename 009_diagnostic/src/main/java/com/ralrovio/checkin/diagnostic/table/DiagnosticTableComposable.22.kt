package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.marqueeText
import com.ralrovio.checkin.base.util.Roboto

// Total cost cell: scrolls the value as a marquee while the pointer hovers it,
// otherwise shows it on a single ellipsized line.
@Composable
private fun TotalCostCell(
    totalCostFocused: MutableState<Boolean>,
    totalValue: String
) {

    // The fixed 95x35dp cell minus padding leaves an 85x15dp text area. The caller owns the hover
    // flag, which is set true on pointer Enter and false on Exit.
    Column(
        modifier = Modifier
            .background(color = Color(0xFF626FF5))
            .height(35.dp)
            .width(95.dp)
            .padding(
                vertical = 10.dp,
                horizontal = 5.dp
            )
            .onPointerEvent(PointerEventType.Enter) { totalCostFocused.value = true }
            .onPointerEvent(PointerEventType.Exit) { totalCostFocused.value = false },
        horizontalAlignment = Alignment.End
    ) {
        // Reading the flag here recomposes the cell whenever the hover state changes, swapping
        // between the two text forms.
        if (totalCostFocused.value) {
            marqueeText(
                text = totalValue,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis
            )
        } else {
            // One line with an ellipsis cuts long totals to the 85dp width, so the full value is
            // seen only while hovering.
            Text(
                text = totalValue,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                textAlign = TextAlign.Center,
                fontFamily = Roboto.regular,
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
