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

// Status row of the prolog alert: a label column and a column with the T-Mobile status.

@Composable
private fun PrologStatusRow(prolog: PrologMobileContentResponse) {
    // The row fills the available space and centers both columns vertically, whatever the parent's
    // height.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.width(100.dp)) {
            Text(
                text = "T-Moble Status",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center
            )
        }

        // The start padding sits inside the 130dp width, leaving 120dp for the status text. With
        // the 100dp label, the row content spans 230dp.
        Column(modifier = Modifier
            .width(130.dp)
            .padding(start = 10.dp)) {
            // A null tmoStatus is shown as the literal text "Null", so the value column is never
            // left empty.
            Text(
                text = prolog.tmoStatus ?: "Null",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )
        }
    }
}
