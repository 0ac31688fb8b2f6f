package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// A row that draws a thin grey horizontal line with vertical padding.
@Composable
fun DividerComposable() {
    // Padding is applied before height, so the row occupies 30dp: 10dp above, a 10dp content band,
    // then 10dp below.
    Row(
        modifier = Modifier
            .padding(
                top = 10.dp,
                bottom = 10.dp
            )
            .height(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The row's vertical alignment centres this 1dp line within the 10dp band.
        Divider(color = Color(color = 0xFFC4C4C4), thickness = 1.dp)
    }
}
