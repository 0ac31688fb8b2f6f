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

// Content of the Prolog alert: a row with a fixed "Make" label column and a brand column.
@Composable
private fun prologAlertContent(prolog: PrologMobileContentResponse) {

    // The two columns have fixed widths totalling 220dp, so on a wider screen the unused row width
    // stays empty after the brand column.
    Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {

        // The fixed 90dp width makes the brand column start at the same offset whatever the
        // label's length.
        Column(
                modifier = Modifier
                        .width(90.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            Text(
                    text = "Make",
                    color = Color(0xFF434343),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.bold,
                    textAlign = TextAlign.Center)
        }

        // The padding comes after width, so it sits inside the 130dp, leaving 120dp for the brand
        // text.
        Column(
                modifier = Modifier
                        .width(130.dp)
                        .padding(start = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            // A brand wider than 120dp wraps, and TextAlign.Center then centres each line within
            // the text's own width.
            Text(
                    text = prolog.brand,
                    color = Color(0xFF434343),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center)
        }
    }
}
