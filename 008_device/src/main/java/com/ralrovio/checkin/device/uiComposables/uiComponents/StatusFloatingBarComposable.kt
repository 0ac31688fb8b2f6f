package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.device.Font

/**
 * Takes no parameters, so any click handling must come from a wrapping composable.
 */
@Composable
fun DownloadPdfRow() {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(start = 2.dp, top = 2.dp, end = 10.dp, bottom = 2.dp)
    ) {
        // Its 5dp end padding is the gap between the circle and the label.
        Surface(
            shape = CircleShape,
            color = Color.White,
            border = BorderStroke(width = 1.dp, color = Color(0xFFFFFFFF)),
            modifier = Modifier.padding(start = 2.dp, top = 2.dp, end = 5.dp, bottom = 2.dp)
        ) {
            // The 15dp icon plus 2dp padding on each side gives 19dp inside the circle.
            Icon(
                painter = svgResource("icons/save_alt.svg"),
                contentDescription = "Menu",
                tint = Color(0xFF232323),
                modifier = Modifier.padding(2.dp).size(15.dp)
            )
        }
        val poppinsFontFamily = FontFamily(Font("Poppins", "Poppins.ttf", FontWeight.Normal, FontStyle.Normal))
        // Kept to one line, with line height equal to font size so the label adds no extra height;
        // longer text ends in an ellipsis.
        Text(
            text = "Download PDF",
            color = Color(0xFFFFFFFF),
            fontSize = 12.sp,
            fontFamily = poppinsFontFamily,
            textAlign = TextAlign.Center,
            lineHeight = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
