package com.ralrovio.checkin.base.uiControls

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

// Row with the "IMEI 2" label and the device's second IMEI side by side.
@Composable
private fun PrologAlertContent(prolog: PrologMobileContentResponse) {
    Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
        // The fixed 90dp width keeps the value column's start position independent of the label's
        // length.
        Column(modifier = Modifier.width(90.dp)) {
            Text(
                text = "IMEI 2",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center,
            )
        }
        // Padding sits inside the 130dp width, so the value text gets 120dp and the row spans
        // 220dp in total.
        Column(modifier = Modifier.width(130.dp).padding(start = 10.dp)) {
            // A null second IMEI renders as an empty string, so the label still shows with a blank
            // value.
            Text(
                text = prolog.imei2 ?: "",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center,
            )
        }
    }
}
