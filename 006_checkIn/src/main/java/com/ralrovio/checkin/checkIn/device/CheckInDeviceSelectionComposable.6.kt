package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Draws the Apple drivers install card, sized and rounded with fixed dimensions;
// its content is made by a separate helper.
@Composable
fun appleDriversInstall(onClick: () -> Unit) {
    // The offset moves only where the card is drawn; the parent still lays it out in a 423 by 178
    // dp slot.
    Card(
        modifier = Modifier
            .offset(240.dp, 30.dp)
            .width(423.dp)
            .height(178.dp),
        shape = RoundedCornerShape(20.dp)
    ) {
        // The card has no click handler, so onClick reaches only the helper's content.
        appleDriversInstallContent(onClick)
    }
}
