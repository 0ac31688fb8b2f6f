package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
fun checkInManualTestFormBatteryComposable(battery:String, manualTest: CheckInTest.CheckInManualTest, enabled : Boolean, model: CheckInManualTestFormComponent.Model?){
    // Shared with checkInManualTestFormBatteryContent so the label and the field read the same
    // focus flag. remember keeps it across recompositions, and it starts as false again if this
    // composable leaves and re-enters composition.
    val batteryIsFocused = remember { mutableStateOf(false) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        //Label
        Column(
            modifier = Modifier
                .width(175.dp)
        ) {
            // Only the first character of the localized text is title-cased, so "battery health"
            // shows as "Battery health" and the rest keeps its original casing.
            Text(
                text = stringResource(MR.strings.checkins_device_manual_battery_health).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                color = when(batteryIsFocused.value) {
                    // The label color follows the shared focus flag.
                    true -> Color(0xFF626FF5)
                    false -> Color(0xFF434343)
                },
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        //Envoltorio
        Column (
            modifier = Modifier
                .width (360.dp)
                .padding(start = 31.dp)
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6)
            ) {
                checkInManualTestFormBatteryContent(battery, enabled, model, manualTest, batteryIsFocused)
            }
        }
    }
}
