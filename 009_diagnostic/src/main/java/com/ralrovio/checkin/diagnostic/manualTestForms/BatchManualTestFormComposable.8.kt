package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.foundation.BorderStroke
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
import com.ralrovio.checkin.presentation.device.DeviceTest

import dev.icerock.moko.resources.compose.stringResource

// Device model row: a label and a box whose content and border depend on whether the IMEI is verified.
@Composable
fun ModelFormComposable(
    value: String,
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // Padding comes before width here, so the label keeps 150dp and the column takes 203dp in
        // all.
        Column(
            modifier = Modifier.padding(start = 32.dp, end = 21.dp).width(150.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The asterisk is added in code, outside the localized string.
            Text(
                text = stringResource(MR.strings.checkins_device_manual_device_model) + "*",
                color = Color(0xFF434343),
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.Normal,
                fontSize = 15.sp,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Width comes before padding here, so the 25dp sits inside the 329dp and the content gets
        // 304dp.
        Column(
            modifier = Modifier.width(329.dp).padding(start = 25.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The "== true" check sends a null model, state or value to the pending branch, so a
            // missing model never shows the verified content.
            if (model?.state?.value?.imeiVerified == true) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6),
                    border = BorderStroke(1.5.dp, Color(0xFFC1C1C1)),
                ) {
                    imeiVerifiedContent(manualTest)
                }
            } else {
                // Only the verified branch draws a border.
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6),
                ) {
                    pendingContent(value, enabled, model, manualTest)
                }
            }
        }
    }
}
