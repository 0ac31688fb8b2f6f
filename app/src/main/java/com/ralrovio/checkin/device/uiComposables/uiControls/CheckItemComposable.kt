/*
 * Renders one checklist entry as a row, with a checkbox icon from an SVG asset on the left. Beside
 * it is a column holding a bold black title and a grey message. Long text is cut with an ellipsis
 * instead of growing the row.
 */
package com.ralrovio.checkin.device.uiComposables.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

@Composable
fun CheckItemComposable(title: String, message: String) {
    // Top alignment keeps the icon level with the title even when the message wraps to a second
    // line.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        val resource = svgResource("icons/checkbox.svg")
        // The icon's 20dp top padding matches the column's 20dp top padding, so the icon and the
        // title start at the same height.
        Image(
            painter = resource,
            contentDescription = "trust",
            modifier = Modifier.padding(
                start = 20.dp,
                top = 20.dp,
                end = 10.dp,
                bottom = 20.dp
            ).size(25.dp)
        )

        // The icon's 10dp end padding plus this 20dp start padding leaves 30dp between the icon
        // and the text.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(
                start = 20.dp,
                top = 20.dp,
                end = 20.dp,
                bottom = 20.dp
            )
        ) {
            // The title is held to one line, and its 10dp bottom padding separates it from the
            // message.
            Text(
                text = title,
                modifier = Modifier.padding(bottom = 10.dp),
                color = Color.Black,
                fontSize = 16.sp,
                fontFamily = Poppins.bold,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            // The message is capped at two lines, so any message length keeps the row height
            // bounded.
            Text(
                text = message,
                color = Color(0xFF737373),
                fontSize = 14.sp,
                fontFamily = Poppins.normal,
                textAlign = TextAlign.Left,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}
