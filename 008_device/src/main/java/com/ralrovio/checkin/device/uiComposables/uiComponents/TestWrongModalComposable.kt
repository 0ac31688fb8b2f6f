package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

/**
 * Left aligned and cut to one line with an ellipsis, so a long hint never wraps.
 */
@Composable
fun DescribeDetailsText() {
    Text(
        text = "Describe details of the problem",
        color = Color(0xFF444150),
        fontSize = 10.sp,
        fontFamily = Poppins.normal,
        textAlign = TextAlign.Left,
        lineHeight = 10.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
@Composable
fun RowScope.SubmitButtonContent() {
    Text(
        text = "Submit",
        color = Color(0xFFFFFFFF),
        fontSize = 12.sp,
        fontFamily = Poppins.normal,
        textAlign = TextAlign.Center,
        lineHeight = 12.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
