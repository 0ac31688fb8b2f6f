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

// A row that lays out the model label beside the model value of a Prolog response.
@Composable
private fun PrologAlertDetails(prolog: PrologMobileContentResponse) {
    // The row fills whatever space its parent allows, and vertical centering keeps the label level
    // with the value when the value wraps.
    Row(
        Modifier
            .fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed width starts the value 90dp in, whatever the label's length.
        Column(
            modifier = Modifier
                .width(90.dp)
        ){
            // The bold look comes from the Roboto.bold family, not from W400.
            Text(
                text = "Model",
                fontSize = 12.sp,
                color = Color(0xFF434343),
                fontFamily = Roboto.bold,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center,
            )
        }
        // Padding comes after width, so the value text gets 120dp of the 130dp.
        Column(
            modifier = Modifier
                .width(130.dp)
                .padding(start = 10.dp)
        ){
            Text(
                text = prolog.model,
                fontSize = 12.sp,
                color = Color(0xFF434343),
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center,
            )
        }
    }
}
