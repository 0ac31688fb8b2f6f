package com.ralrovio.checkin.checkIn.expenses.dashboard

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

// Empty-state table for expenses: an icon, a message, a short divider and a
// closing line, stacked in a centred column.
@Composable
fun ExpensesEmptyTable(){

    // The 15.dp gaps sit between the four children, and CenterVertically centres the whole group
    // inside the full-size column.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(15.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // A null description marks the icon as decorative, so accessibility services skip it.
        Image(
            painter = svgResource(path = "icons/box.svg"),
            contentDescription = null,
            modifier = Modifier.height(34.dp)
        )

        // Uses the same colour as the divider below it.
        Text(
            text = stringResource(AR.strings.no_expenses_added),
            color = Color(0xFF626FF5),
            fontSize = 14.sp,
            fontFamily = Roboto.medium,
            letterSpacing = -0.01.sp
        )

        // The fixed 36.dp width caps how far the divider can stretch, so it draws as a short rule
        // under the message instead of spanning the screen.
        Row(
            modifier = Modifier
                .width(36.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            HorizontalDivider(PaddingValues(0.dp), 1.dp, color = Color(0xFF626FF5))
        }

        Text(
            text = stringResource(AR.strings.currently_no_expenses),
            color = Color(0xFF777777),
            fontSize = 14.sp,
            fontFamily = Roboto.regular,
            letterSpacing = -0.01.sp
        )
    }

}
