package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Draws a thin horizontal divider line inside a padded row.
@Composable
fun divider() {
    // Padding precedes height, so the row occupies 45dp: 15dp above, a 15dp band with the centred
    // line, 15dp below.
    Row(
        Modifier
            .padding(
                top = 15.dp,
                bottom = 15.dp
            )
            .height(15.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        // The divider fills the row's full width, so the start arrangement has no visible effect.
        Divider(color = Color(0xFFC4C4C4), thickness = 1.dp)
    }
}
