/*
 * Renders a labelled switch row whose starting position comes from an integer mode, and reports
 * every toggle to the caller. The switch keeps its own remembered state, so the caller learns of
 * changes only through the callback.
 */
package com.ralrovio.checkin.device.uiComposables.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SwitchMode(
    onSwitchMode: (Boolean) -> Unit,
    mode : Int
) {
    // Mode 2 starts unchecked; mode 1 and any other value start checked
    val isAlternate = when(mode){
        1-> true
        2->false
        else-> true
    }
    // remember has no key, so mode is read only on the first composition, and a later change to
    // mode does not move the switch.
    val checked = remember { mutableStateOf(isAlternate) }

    Row(
        modifier = Modifier.padding(10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = " Android Mode ",
            color = (Color(0xFF232323)),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            lineHeight = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Local state is set before the callback runs, so the switch shows its new position even
        // if the caller ignores the value.
        Switch(
            checked = checked.value,
            onCheckedChange = { newValue ->
                checked.value = newValue
                onSwitchMode(newValue)
            },
            enabled = true,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = Color.Gray,
                uncheckedThumbColor = Color(0xFF2CA697),
                uncheckedTrackColor = Color.Gray
            )
        )
        // In a left-to-right layout, a checked switch puts its thumb at the end, beside this
        // label.
        Text(
            text = " iOS Mode ",
            color = (Color(0xFF232323)),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            lineHeight = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }


}
