package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.gsm.client.PrologMobileContentResponse

// Lays out a colour label beside the colour value of a prolog response,
// in a row of two columns.
@Composable
private fun PrologColorRow(prolog: PrologMobileContentResponse) {
    // fillMaxSize also takes the parent's full height, so the texts are centred within that
    // height.
    Row(
        modifier = Modifier
            .fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 90dp width makes the value text start 100dp in (90dp plus 10dp padding),
        // whatever the label's length.
        Column(
            modifier = Modifier
                .width(90.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Color",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center
            )
        }
        // Width is applied before padding, so the 10dp start padding comes out of the 130dp and
        // leaves 120dp for the value text.
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // TextAlign.Center only shows when a long value wraps across lines.
            Text(
                text = prolog.color,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )
        }
    }
}
