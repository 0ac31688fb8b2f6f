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

@Composable
fun checkInManualTestFormModelComposable(
    modelValue: String,
    idValue: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(modifier = Modifier.width(175.dp)) {
            // Only a lowercase first character is title-cased and the rest of the resource text is
            // kept as is, so "model year" becomes "Model year". An asterisk is then appended.
            Text(
                "${
                    stringResource(MR.strings.checkins_device_manual_model_year).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    }
                }*", color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Padding is applied after width, so the 31dp comes out of the 280dp, leaving 249dp for
        // the field.
        Column(modifier = Modifier.width(280.dp).padding(start = 31.dp)) {
            // contentColor matches the background, so any child that takes its color from
            // LocalContentColor would not show. Children must set their own colors.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6)
            ) {
                modelComposable(modelValue, enabled, model, manualTest)
            }
        }

        // This label has no fixed width, so its column grows with the translated text, plus 45dp
        // of end padding.
        Column(modifier = Modifier.padding(end = 45.dp)) {
            Text(
                "${
                    stringResource(MR.strings.checkins_device_manual_serial_num).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    }
                }*", color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Column(modifier = Modifier.width(242.dp)) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6)
            ) {
                idNumberComposable(idValue, enabled, model, manualTest)
            }
        }
    }
}
