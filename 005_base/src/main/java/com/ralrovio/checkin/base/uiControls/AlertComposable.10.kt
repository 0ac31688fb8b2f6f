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

// AT&T status row of the prolog alert: a label column beside a column showing the status text.
@Composable
private fun PrologAlertStatusRow(prolog: PrologMobileContentResponse) {
    Row(
        modifier = Modifier
            .fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The fixed 100dp width keeps the status column at the same offset whatever the label
        // length.
        Column(
            modifier = Modifier
                .width(100.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "AT&T Status",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Roboto.bold,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
        }
        // Padding applied after width sits inside it, so the status text gets 120dp of the 130dp,
        // starting 10dp after the label column.
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null status is shown as the literal text "Null" rather than left blank, so the row
            // never collapses to an empty value.
            Text(
                text = prolog.attStatus ?: "Null",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
        }
    }
}
