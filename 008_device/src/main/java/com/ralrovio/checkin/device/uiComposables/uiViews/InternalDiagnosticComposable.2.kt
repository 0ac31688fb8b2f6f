package com.ralrovio.checkin.device.uiComposables.uiViews

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.client.model.device.DeviceInternalDiagnosticsInfo
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.TestStatus
import dev.icerock.moko.resources.compose.stringResource
import java.util.Locale

// Shows the internal diagnostics summary and, depending on the status,
// a loader, an error message or the grouped per-component test keys.
@Composable
fun InternalDiagnosticDiagnostics(
    internalDiagnostic: DeviceInternalDiagnosticsInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    status: TestStatus? = TestStatus.SUCCESS,
    onClick: ((String, String) -> Unit)? = null
) {
    Column(

    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, top = 10.dp, end = 15.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The summary column has a fixed width, so long translated titles wrap inside it and
            // do not push the result columns to the right.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(top = 7.dp, bottom = 7.dp)
                    .width(156.5.dp),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // Only the language code is compared, so every Italian region takes this branch.
                // Here the diagnostic string comes first and the tests string is not shown. Other
                // languages show internal, diagnostic and tests in that order.
                if (Locale.getDefault().language == Locale.ITALIAN.language) {
                    Text(
                        text = stringResource(MR.strings.checkins_device_internal_diagnostic),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontFamily = Roboto.Regular,
                        fontWeight = FontWeight(400),
                        lineHeight = 26.sp,
                    )
                    Text(
                        text = stringResource(MR.strings.checkins_device_internal),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontFamily = Roboto.Regular,
                        fontWeight = FontWeight(400),
                        lineHeight = 26.sp,
                    )
                }
                else {
                    Row {
                        Text(
                            text = stringResource(MR.strings.checkins_device_internal),
                            color = Color(0xFF434343),
                            fontSize = 16.sp,
                            fontFamily = Roboto.Regular,
                            fontWeight = FontWeight(400),
                            lineHeight = 26.sp,
                        )
                    }
                    Row {
                        Text(
                            text = stringResource(MR.strings.checkins_device_internal_diagnostic),
                            color = Color(0xFF434343),
                            fontSize = 16.sp,
                            fontFamily = Roboto.Regular,
                            fontWeight = FontWeight(400),
                            lineHeight = 26.sp,
                        )
                    }
                    Row {
                        Text(
                            text = stringResource(MR.strings.checkins_device_internal_tests),
                            color = Color(0xFF434343),
                            fontSize = 16.sp,
                            fontFamily = Roboto.Regular,
                            fontWeight = FontWeight(400),
                            lineHeight = 26.sp,
                        )
                    }
                }
                // The material Divider fills the width it is given, so this 50dp row is what keeps
                // the rule short.
                Row(modifier = Modifier.width(50.dp),) {
                    Divider(
                        color = Color(0xFFC4C4C4),
                        thickness = 1.dp,
                        modifier = Modifier.padding(top = 5.dp)
                    )
                }
                // Missing totals render as 0. For example, totalSucceededTests = null and
                // totalTests = 12 shows "0/12", and both null shows "0/0".
                Column {
                    Row {
                        // The success count is green and the "/total" part is grey, so they are
                        // two Text calls in one Row.
                        Text(
                            text = (internalDiagnostic.totalSucceededTests ?: 0).toString(),
                            fontSize = 18.sp,
                            lineHeight = 32.sp,
                            fontFamily = Roboto.Regular,
                            fontWeight = FontWeight(500),
                            color = Color(0xFF18A900)
                        )
                        Text(
                            text = "/${internalDiagnostic.totalTests ?: 0}",
                            fontSize = 18.sp,
                            lineHeight = 32.sp,
                            fontFamily = Roboto.Regular,
                            fontWeight = FontWeight(500),
                            color = Color(0xFF646464)
                        )
                    }
                }
            }
            // This keeps a 10dp gap between the summary column and whichever status view follows.
            Spacer(modifier = Modifier.width(10.dp))
            // INFO: Internal Status Checks
            when(status) {
                TestStatus.LOADING -> {
                    LoadingComposableUI()
                }
                TestStatus.ERROR -> {
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The error text stays on one line and ends with an ellipsis when it is
                        // too long for the centred row.
                        Text(
                            text = stringResource(MR.strings.checkins_device_error),
                            fontSize = 14.sp,
                            lineHeight = 8.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            color = Color.Red,
                            fontFamily = Roboto.Regular,
                            fontWeight = FontWeight.W400,
                            letterSpacing = 0.4.sp,
                        )
                    }
                }
                else -> {
                    // Clip and background come before padding, so the grey rounded area includes
                    // the 15dp inset. The width is applied after padding, so the content is 184dp
                    // wide and the box is 214dp.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .background(Color(0xFFF4F5F6))
                            .padding(15.dp)
                            .width(184.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        // This row needs both hasBattery and hasTristar to be exactly true. A null
                        // flag counts as false, so the row shows NOT_APPLY and tristarIC is never
                        // read.
                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_tristar),
                            deviceResult = if (deviceCapabilitiesInfo.hasBattery == true && deviceCapabilitiesInfo.hasTristar == true)
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.tristarIC)
                            else
                                InternalDiagnosticTestResult.NOT_APPLY,
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // Each capability flag is checked with != true, so a null flag counts as
                        // "not present" and gives NOT_APPLY without reading the diagnostic field.
                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_nfc),
                            deviceResult = if (deviceCapabilitiesInfo.hasNFC != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.nfcIC),
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_ambient_light),
                            deviceResult = if (deviceCapabilitiesInfo.hasAmbientLightSensor != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.ambientLightIC),
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_front_ir),
                            deviceResult = if (deviceCapabilitiesInfo.hasFrontIRProjector != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.frontIRProjectorIC),
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_ir_camera),
                            deviceResult =
                                if (deviceCapabilitiesInfo.hasFrontIRCamera != true)
                                    InternalDiagnosticTestResult.NOT_APPLY
                                else
                                    InternalDiagnosticTestResult.fromString(internalDiagnostic.frontIRCameraIC),
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                    }
                    // These 10dp gaps separate the result columns. They appear only in the grid
                    // branch.
                    Spacer(modifier = Modifier.width(10.dp))
                    // The second column has the same rounded grey box and 184dp content width as
                    // the first, so the three columns line up.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .background(Color(0xFFF4F5F6))
                            .padding(15.dp)
                            .width(184.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {

                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_front_camera),
                            deviceResult = if (deviceCapabilitiesInfo.hasFrontCamera != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.frontCameraIC),
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )

                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_back_camera),
                            deviceResult = if (deviceCapabilitiesInfo.hasBackCamera != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.backCameraIC),
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_telephoto_camera),
                            deviceResult = if (deviceCapabilitiesInfo.hasTelephotoCamera != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.telephotoCameraIC),
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_ultra_wide_camera),
                            deviceResult = if (deviceCapabilitiesInfo.hasUltraWideCamera != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.ultraWideCameraIC),
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // This filler entry brings the column to five entries, matching the first
                        // column, so SpaceBetween puts rows at the same heights across all three
                        // columns. It passes no click handler.
                        AutomaticTestKey(
                            title = "",
                            deviceResult = ""
                        )
                    }
                    Spacer(modifier = Modifier.width(10.dp))
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .background(Color(0xFFF4F5F6))
                            .padding(15.dp)
                            .width(184.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {

                        // Bluetooth and Wi-Fi have no capability gate, so their results always
                        // come from the diagnostics, and fromString gets whatever value the field
                        // holds, null included.
                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_bluetooth),
                            deviceResult = InternalDiagnosticTestResult.fromString(internalDiagnostic.bluetoothIC),
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_wifi),
                            deviceResult = InternalDiagnosticTestResult.fromString(internalDiagnostic.wifiIC),
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // This row is gated by has3DTouch. Like the other gated rows, a null flag
                        // gives NOT_APPLY.
                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_3d_touch),
                            deviceResult = if (deviceCapabilitiesInfo.has3DTouch != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.multiTouchIC),
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        AutomaticTestKey(
                            title = stringResource(MR.strings.checkins_device_internal_gyro_accel),
                            deviceResult = if (deviceCapabilitiesInfo.hasAccelGyro != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.accelGyroIC),
                            clickable = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // This filler keeps the third column at five entries for the same row
                        // alignment as the second column.
                        AutomaticTestKey(
                            title = "",
                            deviceResult = ""
                        )
                    }
                }
            }
        }
    }
}
