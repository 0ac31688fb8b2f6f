package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.presentation.device.DeviceTest

import dev.icerock.moko.resources.compose.stringResource

// Read-only row showing the device model of the manual test
@Composable
private fun ModelFormDeviceModelRow(manualTest: DeviceTest.DeviceManualTest) {
    // Fixed 50dp by 335dp row with 25dp start padding, so long model names cannot widen the form.
    Row(
        modifier = Modifier.height(50.dp)
                .width(335.dp)
                .padding(start = 25.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = manualTest.deviceModel,
            color = Color(0xFF777777),
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = Roboto.regular,
            lineHeight = 18.sp,
            overflow = TextOverflow.Ellipsis
        )
    }
}

// Editable device model field; edits are pushed to the model as a copied test
@Composable
private fun ModelFormCustomTextField(value: String, enabled: Boolean,
    model: BatchManualTestFormComponent.Model?, manualTest: DeviceTest.DeviceManualTest) {

    // The copy starts from the manualTest passed in, not from value, so its other fields come from
    // that test. With a null model, typed text is discarded and never reaches any test.
    ManualFormCustomTextField(value,  stringResource(MR.strings.checkins_device_manual_device_model),
        readOnly = !enabled, onValueChange = { newValue ->
            model?.onTestChange(manualTest.copy(deviceModel = newValue))
        })
}

private fun onImeiChange(model: BatchManualTestFormComponent.Model?, manualTest: DeviceTest.DeviceManualTest, newValue: String) {
    // Only imei changes in the copy. When model is null, nothing is updated.
    model?.onTestChange(manualTest.copy(imei = newValue))
}
