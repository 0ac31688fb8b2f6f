package com.ralrovio.checkin.checkIn.manualTestForms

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
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest

/**
 * Lays out one form row: a "Location" label on the left and a fixed-width input box on the right.
 */
@Composable
fun checkInManualTestFormLocationComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {

    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.padding(start = 32.dp, end = 120.dp)) {

            Text(
                text = "Location",
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(modifier = Modifier.width(120.dp)) {

            // Content that sets no color of its own inherits contentColor, which matches the
            // background, so any text inside must set its color to be seen.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6)
            ) {
                // The parameter order differs here: value becomes location and manualTest goes
                // last.
                checkInManualTestFormLocationContent(value, enabled, model, manualTest)
            }
        }
    }

}

@Composable
private fun checkInManualTestFormLocationContent(
    location: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest
) {
}
