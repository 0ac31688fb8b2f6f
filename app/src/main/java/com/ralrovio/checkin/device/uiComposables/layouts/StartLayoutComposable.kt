/*
 * Draws an empty, flat, near-white card with 10 dp rounded corners that fills the space left
 * inside its padding.
 */
package com.ralrovio.checkin.device.uiComposables.layouts

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun StartLayoutComposable() {
    // The 5 dp transparent border takes room without showing, and zero elevation removes the
    // shadow, so only the light fill marks the card.
    Card(
        modifier = Modifier
            .padding(
                start = 30.dp,
                top = 20.dp,
                end = 30.dp,
                bottom = 10.dp
            )
            .fillMaxSize()
        , shape = RoundedCornerShape(10.dp),
        backgroundColor = Color(0xFFFAFAFA),
        border = BorderStroke(5.dp, Color.Transparent),
        elevation = 0.dp) {

    }
}
