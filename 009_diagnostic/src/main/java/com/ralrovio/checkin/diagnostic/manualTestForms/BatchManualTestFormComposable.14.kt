package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.presentation.device.DeviceTest
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun BrandFormComposable(
    value: String,
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?,
) {
    Row(
        modifier = Modifier
            .height(50.dp)
            .width(335.dp)
            .padding(start = 25.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A long manufacturer name is cut with an ellipsis because the row is fixed at 50dp by
        // 335dp.
        androidx.compose.material.Text(
            text = manualTest.deviceManufacturer,
            color = Color(4286019447),
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = Roboto.regular,
            lineHeight = 18.sp,
            overflow = TextOverflow.Ellipsis
        )
    }

    // Each keystroke copies manualTest with only deviceManufacturer replaced, yet the field's text
    // comes from value, not from manualTest.
    ManualFormCustomTextField(
        value = value,
        label = stringResource(MR.strings.checkins_device_manual_device_brand),
        withFormat = false,
        nonEditable = !enabled
    ) { updatedBrand ->
        val updateManualTest = manualTest.copy(deviceManufacturer = updatedBrand)
        // With a null model the edit is dropped, so the field keeps showing whatever the caller
        // passes in as value.
        model?.onTestChange(updateManualTest)
    }
    
}
