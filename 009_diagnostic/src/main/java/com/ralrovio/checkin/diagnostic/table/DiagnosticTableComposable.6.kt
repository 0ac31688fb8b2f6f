package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent

// Button that adds a device grade; its border colour follows hover and focus.
@Composable
fun ButtonAddGrade(onAddDeviceGrade: () -> Unit) {
    // Starts grey, but no handler sets grey again, so after the first exit or focus loss the
    // resting border stays transparent.
    var backgroundHue by remember { mutableStateOf(Color(0xFFC1C1C1)) }
    var isFocused by remember { mutableStateOf(false) }

    // The fixed 90dp width minus 5dp padding on each side leaves 80dp for the button.
    Row(
        modifier = Modifier
            .width(90.dp)
            .padding(5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Whichever event fires last sets the border. Pointer entry gives blue at alpha 127 and
        // gaining focus gives the same blue at alpha 195. Exit or focus loss makes it transparent
        // even while the other still holds.
        Surface(
            modifier = Modifier
                .height(26.dp)
                .onPointerEvent(PointerEventType.Enter) { backgroundHue = Color(75, 130, 203, 127) }
                .onPointerEvent(PointerEventType.Exit) { isFocused = false ; backgroundHue = Color.Transparent }
                .onFocusChanged { backgroundHue = if( it.hasFocus) Color(75, 130, 203, 195) else Color.Transparent}
                .pointerHoverIcon(PointerIcon.Hand)
                .clickable { onAddDeviceGrade() },
            shape = RoundedCornerShape(6.dp),
            border = BorderStroke(1.dp, backgroundHue),
            color = Color(0xFFF6F6F6),
            contentColor = Color(0xFFF6F6F6),
            elevation = 0.dp
        ) {
            Text(text = "Add Grade", style = MaterialTheme.typography.subtitle1,
                modifier = Modifier.padding(5.dp))
        }
    }
}
