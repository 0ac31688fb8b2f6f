package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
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
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

// Phone carrier row: a label column beside a surface column.
@Composable
fun checkInManualTestFormPhoneCarrierComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Centers the label vertically against the dropdown.
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.width(175.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // Only the first character is capitalized, so the rest of the localized label keeps
            // its case; an empty string stays empty.
            Text(
                text = stringResource(MR.strings.checkins_device_manual_carrier)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                color = Color(0xFF434343),
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.Normal,
                fontSize = 15.sp,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The 31dp start padding counts inside this 329dp, so the row spans 175 + 329 = 504dp.
        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start = 31.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Surface(
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
                elevation = 0.dp,
                shape = RoundedCornerShape(12.dp)
            ) {
                // The dropdown shows the passed-in value rather than its own selection, so a pick
                // appears only after the caller recomposes with the updated test. With a null
                // model the pick is dropped. Each update sets the name to the carrier string, so
                // the test keeps that label whatever it held before.
                CheckInManualTestFormStringDropdown(
                    options = rememberCheckInTestSupportedCarriers(),
                    value = value,
                    onChange = { segmentName ->
                        model?.update(
                            manualTest.copy(
                                name = MR.strings.checkins_device_manual_carrier,
                                value = segmentName
                            )
                        )
                    },
                    width = 329.dp,
                    enabled = enabled,
                    leadingIcon = painterResource(AdImages.carrier),
                    fontSize = 13.sp,
                    modifier = Modifier.height(IntrinsicSize.Min)
                )
            }
        }
    }
}
