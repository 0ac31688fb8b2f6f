package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Lays out the manual test options as a padded row holding a surface.
 */
@Composable
fun CheckInDeviceSelectionComponent.Model.ManualTestOptions() {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(top = 23.dp)) {
        // Zero elevation keeps the surface flat, with no shadow.
        Surface(
            color = Color(0xFFF9F9F9),
            shape = RoundedCornerShape(20.dp),
            elevation = (0).dp,
            contentColor = Color(0xFFF9F9F9),
        ) {
            // Inside Row, a plain this is the RowScope, so the qualified label is needed to pass
            // the Model receiver on to the content.
            ManualTestOptionsContent(this@ManualTestOptions)
        }
    }
}
