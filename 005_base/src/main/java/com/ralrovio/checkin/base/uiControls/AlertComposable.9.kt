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

@Composable
private fun PrologAlertContent(prolog: PrologMobileContentResponse) {
    // fillMaxSize with CenterVertically centers both columns within whatever height the parent
    // gives.
    Row(
        modifier = Modifier
            .fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.width(90.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Anumber",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center
            )
        }

        // The padding sits inside the 130dp width, leaving the number 120dp, so the two columns
        // always span 220dp whatever room the row has.
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The Text is only as wide as its content, so TextAlign.Center shows only when the
            // number wraps onto several lines.
            Text(
                text = prolog.number,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )
        }

    }
}
