package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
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
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource
import java.util.Locale

// Body of the IMEI history alert: shows the IMEI and, when there is a history,
// the current status of the IMEI.
@Composable
private fun ImeiHistoryAlertContent(
    history: MutableList<CheckOutputAlertHistory?>,
    imei: String,
    imeiStatus: String
) {
    // The height must stay in step with the status row below: 93.dp fits both rows, and 45.dp fits
    // the IMEI row alone.
    Column(
        Modifier
            .height(if (history.isNotEmpty()) 93.dp else 45.dp)
            .width(315.dp),
        Arrangement.Center,
        Alignment.CenterHorizontally
    ) {

        // The label and the value sit in separate columns of one row, so the value starts right
        // after the label's text.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = stringResource(MR.strings.base_alert_imei) + ":",
                    color = Color(0xFF434343),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.W600,
                    fontFamily = Roboto.regular
                )
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = imei,
                    color = Color(0xFF626FF5),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.W600,
                    fontFamily = Roboto.regular
                )
            }
        }

        // Only the emptiness of history is checked, and null entries still count. When it is
        // empty, imeiStatus is never shown.
        if (history.isNotEmpty()) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = stringResource(MR.strings.current_status) + ": ",
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.W600,
                        fontFamily = Roboto.regular
                    )
                }
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Compares against "CLEAN" after uppercasing with Locale.ROOT, so any letter
                    // case matches and the device locale cannot change the result. Every other
                    // status, including an empty one, is shown in red.
                    Text(
                        text = imeiStatus,
                        color = if (imeiStatus.uppercase(Locale.ROOT) == "CLEAN")
                            Color(0xFF18A900)
                        else
                            Color(0xFFE35B54),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.W600,
                        fontFamily = Roboto.regular
                    )
                }
            }
        }
    }
}
