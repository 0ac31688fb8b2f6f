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

// Serial number row of the prolog alert: a label column beside a value column.
@Composable
private fun prologAlertContent(
    prolog: PrologMobileContentResponse,
) {
    // The columns take 220 dp together; any wider space stays empty at the end.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.width(90.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Center alignment only shows when the label wraps inside the 90 dp column; a single
            // line sits at the column's start.
            Text(
                text = "Serial Number",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center,
            )
        }
        // Padding comes after width, so the 10 dp gap is taken out of the 130 dp and leaves 120 dp
        // for the serial number.
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = prolog.serialNumber,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center,
            )
        }
    }
}
