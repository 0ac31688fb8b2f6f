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

// IMEI row of the prolog alert: a label column followed by the device IMEI value.
@Composable
private fun PrologAlertContent(prolog: PrologMobileContentResponse) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 90dp label column keeps the value starting at the same offset whatever the
        // label length.
        Column(
            modifier = Modifier
                .width(90.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                textAlign = TextAlign.Center,
                text = "IMEI 1",
                fontFamily = Roboto.bold,
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                color = Color(0xFF434343)
            )
        }
        // Padding comes after width, so it sits inside the 130dp and leaves the IMEI 120dp; a
        // longer value wraps instead of widening the row.
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each Text wraps its content in a Start-aligned column, so TextAlign.Center only
            // shows when the IMEI spans several lines.
            Text(
                prolog.imei,
                textAlign = TextAlign.Center,
                fontFamily = Roboto.regular,
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                color = Color(0xFF434343)
            )
        }
    }
}
