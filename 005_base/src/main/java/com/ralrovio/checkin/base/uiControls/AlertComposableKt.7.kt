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

// Memory row of the prolog alert: a fixed-width label followed by the reported value.
@Composable
private fun PrologAlertContent(prolog: PrologMobileContentResponse) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.width(90.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Label and value differ only in font family; size, weight and colour match.
            Text(
                text = "Memory",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center
            )
        }
        // Padding is applied after width, so the 10dp gap comes out of the 130dp, leaving 120dp
        // for the value; together with the label, the row's content spans 220dp.
        Column(
            modifier = Modifier.width(130.dp).padding( start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The memory string is shown as-is; a value wider than 120dp wraps, and only then does
            // TextAlign.Center visibly centre the lines.
            Text(
                text = prolog.memory,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )
        }
    }
}
