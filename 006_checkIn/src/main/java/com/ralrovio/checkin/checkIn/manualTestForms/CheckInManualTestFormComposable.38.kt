package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

// Serial number and IMEI form: a row holding the IMEI caption, its input surface,
// the serial number caption and its input surface.
@Composable
fun serialNumberImeiFormComposable(
    imeiValue: String,
    serialValue: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Column(
            modifier = Modifier.width(175.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // Only the first character is title-cased and the rest of the string is kept as is, so
            // "imei" becomes "Imei". The appended "*" then gives "Imei*", marking IMEI as
            // required. The serial caption gets no marker.
            Text(
                text = stringResource(MR.strings.base_alert_imei).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        // Padding sits inside the 329dp width, so the surface has 329 − 31 − 44 = 254dp of content
        // width.
        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start = 31.dp, end = 44.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                contentColor = Color(0xFFF4F5F6),
                color = Color(0xFFF4F5F6),
                elevation = 0.dp,
            ) {
            }
        }
        // This column has no fixed width, so it sizes to the serial caption plus 45dp. The fixed
        // widths total 175 + 329 + 242 = 746dp before that.
        Column(
            modifier = Modifier.padding(end = 45.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = stringResource(MR.strings.diagnostic_testing_info_serial_num).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        // This column is last in the row, so with no trailing padding it sits right after the
        // serial caption's 45dp gap.
        Column(
            modifier =
                Modifier
                    .width(242.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                contentColor = Color(0xFFF4F5F6),
                color = Color(0xFFF4F5F6),
                elevation = 0.dp,
            ) {
            }
        }
    }
}
