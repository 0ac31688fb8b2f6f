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

// Row of the prolog alert showing the "Carrier" label next to the prolog's carrier value.
@Composable
private fun PrologAlertCarrierContent(prolog: PrologMobileContentResponse){
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically)
    {
        Column(
            modifier = Modifier.width(100.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("Carrier", color = Color(0xFF434343), fontSize = 12.sp, fontWeight = FontWeight.W400, fontFamily = Roboto.bold, textAlign = TextAlign.Center)
        }
        // Value column is 130dp wide including its 10dp start padding, so the value begins 110dp
        // from the row start and wraps within 120dp.
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // TextAlign.Center only shows when the value wraps: the Text sizes to its content
            // inside a Start-aligned column, so a single line sits at the left.
            Text(prolog.carrier, color = Color(0xFF434343), fontSize = 12.sp, fontWeight = FontWeight.W400, fontFamily = Roboto.regular, textAlign = TextAlign.Center)
        }
    }
}
