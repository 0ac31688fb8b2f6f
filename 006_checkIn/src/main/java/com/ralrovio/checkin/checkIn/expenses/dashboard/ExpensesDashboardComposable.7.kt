package com.ralrovio.checkin.checkIn.expenses.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto

// Content of an expenses cell: a vertically centred column holding one text value in the cell's size.
@Composable
private fun ExpensesCellContent(text: String, height: Dp, width: Dp) {
    // Padding comes after the fixed height and width, so it eats into the cell rather than growing
    // it: a 60dp-tall cell leaves 40dp for text.
    Column(
        modifier = Modifier
            .height(height)
            .width(width)
            .padding(10.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // Longer text is cut to two lines ending in an ellipsis, about 29sp tall at this line
        // height.
        Text(
            text = text,
            fontFamily = Roboto.regular,
            lineHeight = 14.52.sp,
            letterSpacing = (-0.01).sp,
            color = Color.Black,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
