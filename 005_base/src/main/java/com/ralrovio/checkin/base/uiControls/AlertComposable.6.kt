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

// Row with the "Intended Carrier" label and the carrier value of the Prolog response.
@Composable
private fun PrologAlertDetails(prolog: PrologMobileContentResponse) {
    Row(
        modifier = Modifier
            .fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The fixed 100dp keeps the value at the same offset whatever the label length; a longer
        // label wraps instead of pushing the value right.
        Column(
            modifier = Modifier
                .width(100.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Intended Carrier",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center,
            )

        }
        // Padding comes after width, so it is taken from the 130dp: the carrier text gets 120dp,
        // and both columns take 230dp of the row.
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Long values wrap within 120dp, and each wrapped line is centred.
            Text(
                text = prolog.intendedCarrier,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center,
            )

        }
    }

}
