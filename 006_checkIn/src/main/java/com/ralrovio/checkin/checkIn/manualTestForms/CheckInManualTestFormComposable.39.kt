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

// Model section of the manual test form: a row with a year label column and a surface column
// that hosts the form contents.
@Composable
fun modelFormComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.width(175.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Uppercases only the first character of the localized label and appends "*", so
            // "model year" shows as "Model year*". titlecase() is used because some characters
            // have a title form that differs from their upper form.
            Text(
                text = "${
                    stringResource(MR.strings.checkins_device_manual_model_year)
                        .replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }
                }*",
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The 31.dp start padding falls inside the 329.dp width, leaving 298.dp for the surface.
        // Together with the 175.dp label column, the row is 504.dp wide.
        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start = 31.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Surface(
                shape = RoundedCornerShape(
                    12.dp
                ),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
            ) {
                // Shows value as passed, with no formatting or fallback when it is empty.
                Text(text = value)
            }
        }
    }
}
