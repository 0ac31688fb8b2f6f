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

// Row of the prolog alert showing the Verizon status label and its value.
@Composable
private fun PrologAlertStatusRow(prolog: PrologMobileContentResponse) {
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // The fixed 100dp label width keeps the value column at the same horizontal offset.
        Column(modifier = Modifier.width(100.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The label's bold look comes from the Roboto.bold font family; the W400 weight does
            // not make it bold.
            Text(
                "Verizon Status",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Roboto.bold,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
        }
        // The 10dp start padding leaves 120dp of the 130dp for the value text.
        Column(modifier = Modifier.width(130.dp).padding(start=10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            // A missing status shows the literal text "Null" instead of leaving the value blank,
            // so the row never renders empty.
            val vzwstatus = prolog.vzwStatus ?: "Null"
            Text(vzwstatus,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
        }
    }
}
