/*
 * Renders one key/value pair as a full-width row, with the key in grey on the left and the value
 * in bold black on the right. Each text is cut to one line with an ellipsis. Tapping the value
 * calls onClick with the key, not the value, so one handler can tell rows apart; the default
 * handler does nothing.
 */
package com.ralrovio.checkin.device.uiComposables.uiControls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

@Composable
fun HorizontalKeyComposable(key:String,value:String,onClick:(String)->Unit ={}) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 5.dp, top = 3.dp, end = 5.dp, bottom = 3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weights 2f and 1.2f split the width left after padding: the key gets 2/3.2 (62.5%)
        // and the value gets 37.5%. For example, 310dp splits into about 194dp and 116dp.
        Row(
            modifier = Modifier
                .weight(2f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = key,
                color = Color(0xff6c6c6c),
                fontSize = 10.sp,
                fontFamily = Poppins.normal,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Left,
                lineHeight = 10.sp,
                maxLines = 1
            )
        }

        // The weight sets this side's width, and Arrangement.End pushes a short value against the
        // right edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1.2f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the value text is clickable, so the tap area is the text's own bounds rather
            // than the whole row.
            Text(
                modifier = Modifier.clickable { onClick(key) },
                text = value,
                color = Color(0xff000000),
                fontSize = 10.sp,
                fontFamily = Poppins.normal,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Left,
                lineHeight = 10.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
    }
}
