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

// Lays out a fixed "SIM Lock" label beside the SIM lock value from the response.
@Composable
private fun prologAlertSimLockContent(prolog: PrologMobileContentResponse) {
    // Both columns are centered vertically and together take 230dp.
    Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Column(
            modifier = Modifier.width(100.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both texts use W400, so the label only differs from the value by its font family.
            Text(
                text = "SIM Lock",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Roboto.bold,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
        }
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The value column is 130dp with 10dp start padding, so this text gets 120dp starting
            // 110dp in; longer values wrap, with each line centered within the text's width.
            Text(
                text = prolog.simLock,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
        }
    }
}
