package com.ralrovio.checkin.device.uiComposables.uiViews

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
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.TestStatus
import dev.icerock.moko.resources.compose.stringResource
import java.util.Locale

// Summary of the internal diagnostic tests followed by the result of each component test.
@Composable
fun InternalDiagnostic(
    internalDiagnostic: DeviceInternalDiagnosticsInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    status: TestStatus? = TestStatus.SUCCESS,
    onClick: ((String, String) -> Unit)? = null
) {
    Column() {
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This summary column has a fixed width. SpaceBetween keeps the title at the top and
            // the passed/total count at the bottom, with the short divider between them.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(126.5.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // Only the language is compared, so every Italian region takes this branch. It
                // shows two lines in swapped order with a 26sp line height; other locales show
                // three lines with a 20sp line height.
                if (Locale.getDefault().language == Locale.ITALIAN.language) {
                    Text(
                        text = stringResource(MR.strings.checkins_device_internal_diagnostic),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        lineHeight = 26.sp
                    )
                    Text(
                        text = stringResource(MR.strings.checkins_device_internal),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        lineHeight = 26.sp
                    )
                } else {
                    Row() {
                        Text(
                            text = stringResource(MR.strings.checkins_device_internal),
                            color = Color(0xFF434343),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = Roboto.regular,
                            lineHeight = 20.sp
                        )
                    }
                    Row() {
                        Text(
                            text = stringResource(MR.strings.checkins_device_internal_diagnostic),
                            color = Color(0xFF434343),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = Roboto.regular,
                            lineHeight = 20.sp
                        )
                    }
                    Row() {
                        Text(
                            text = stringResource(MR.strings.checkins_device_internal_tests),
                            color = Color(0xFF434343),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = Roboto.regular,
                            lineHeight = 20.sp
                        )
                    }
                }
                // The row limits the divider to 50dp, so it draws as a short rule under the title
                // rather than across the column.
                Row(modifier = Modifier.width(50.dp)) {
                    Divider(
                        modifier = Modifier.padding(
                            top = 5.dp
                        ),
                        color = Color(0xFFC4C4C4),
                        thickness = 1.dp
                    )
                }
                Column() {
                    Row() {
                        // A missing count is shown as 0. For example, 7 passed of 10 renders a
                        // green "7" followed by a grey "/10"; with both counts null it renders
                        // "0/0".
                        Text(
                            text = (internalDiagnostic.totalSucceededTests ?: 0).toString(),
                            color = Color(0xFF18A900),
                            fontSize = 18.sp,
                            fontWeight = FontWeight(500),
                            fontFamily = Roboto.regular,
                            lineHeight = 32.sp
                        )
                        Text(
                            text = "/" + (internalDiagnostic.totalTests ?: 0),
                            color = Color(0xFF646464),
                            fontSize = 18.sp,
                            fontWeight = FontWeight(500),
                            fontFamily = Roboto.regular,
                            lineHeight = 32.sp
                        )
                    }

                }

            }
            // This spacer is placed before the status branch, so it keeps the summary apart from
            // the loading, error and result content alike.
            Spacer(modifier = Modifier.width(10.dp))
            // A null status falls through to the else branch, the same as the SUCCESS default, so
            // the per-component results are drawn.
            when (status) {
                TestStatus.LOADING -> {
                    LoadingComposableUI()
                }
                // On error, the whole area right of the summary holds one centred red line instead
                // of the result columns. The line is ellipsized to fit.
                TestStatus.ERROR -> {
                    Row(
                        Modifier.fillMaxSize().padding(16.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(MR.strings.checkins_device_error),
                            color = Color.Red,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W400,
                            fontFamily = Roboto.regular,
                            letterSpacing = 0.4.sp,
                            lineHeight = 8.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                else -> {
                    // The first of three result columns, each 174dp wide. Their SpaceBetween
                    // arrangement spreads the rows over the full height.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(shape = RoundedCornerShape(5.dp))
                            .width(174.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Every row is clickable only when a callback was passed. The forwarding
                        // lambda uses a safe call, so a click with no callback does nothing.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_tristar
                            ),
                            if (deviceCapabilitiesInfo.hasBattery == true && deviceCapabilitiesInfo.hasTristar == true) {
                                // The Tristar result is shown only when the device reports both a
                                // battery and a Tristar chip. A null flag counts as absent, so the
                                // row shows NOT_APPLY whatever the stored result is.
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.tristarIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_nfc
                            ),
                            if (deviceCapabilitiesInfo.hasNFC == true) {
                                // When hasNFC is false or null, the row shows NOT_APPLY even if a
                                // result was stored.
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.nfcIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_ambient_light
                            ),
                            if (deviceCapabilitiesInfo.hasAmbientLightSensor == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.ambientLightIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_front_ir
                            ),
                            if (deviceCapabilitiesInfo.hasFrontIRProjector == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.frontIRProjectorIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_ir_camera
                            ),
                            if (deviceCapabilitiesInfo.hasFrontIRCamera == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.frontIRCameraIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                    }

                    // A thin vertical rule with 15dp on each side separates this result column
                    // from the next.
                    Column(
                        modifier = Modifier.padding(start = 15.dp, end = 15.dp),
                        verticalArrangement = Arrangement.Center
                    ) {
                        VerticalDividerUI(
                            null,
                            1.dp,
                            color = Color(0xFFE0E0E0)
                        )
                    }

                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(shape = RoundedCornerShape(5.dp))
                            .width(174.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {

                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_front_camera
                            ),
                            if (deviceCapabilitiesInfo.hasFrontCamera == true) {
                                // A camera row shows its stored result only when the matching
                                // camera flag is true; otherwise it shows NOT_APPLY.
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.frontCameraIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_back_camera
                            ),
                            if (deviceCapabilitiesInfo.hasBackCamera == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.backCameraIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_telephoto_camera
                            ),
                            if (deviceCapabilitiesInfo.hasTelephotoCamera == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.telephotoCameraIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_ultra_wide_camera
                            ),
                            if (deviceCapabilitiesInfo.hasUltraWideCamera == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.ultraWideCameraIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // This empty row gives the column five children, the same count as the
                        // first column. SpaceBetween then spreads the rows the same way in both
                        // columns.
                        AutomaticTestKey(
                            key = "",
                            ""
                        )
                    }
                    Column(
                        modifier = Modifier.padding(start = 15.dp, end = 15.dp),
                        verticalArrangement = Arrangement.Center
                    ) {
                        // Same separator as between the first and second columns, so the gaps stay
                        // equal.
                        VerticalDividerUI(
                            null,
                            1.dp,
                            color = Color(0xFFE0E0E0)
                        )
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(shape = RoundedCornerShape(5.dp))
                            .width(174.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Bluetooth has no capability flag here, so its stored result is always
                        // shown and never replaced by NOT_APPLY.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_bluetooth
                            ),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.bluetoothIC),
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // Wi-Fi is not gated by a capability, so its stored result is always
                        // shown.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_wifi
                            ),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.wifiIC),
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_3d_touch
                            ),
                            if (deviceCapabilitiesInfo.has3DTouch == true) {
                                // This row is gated by has3DTouch, but the value comes from
                                // multiTouchIC.
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.multiTouchIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_gyro_accel
                            ),
                            if (deviceCapabilitiesInfo.hasAccelGyro == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.accelGyroIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            isClickable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // This empty row gives the column five children, like the other columns.
                        // SpaceBetween then spreads the rows the same way.
                        AutomaticTestKey(
                            key = "",
                            ""
                        )
                    }
                }
            }

        }
    }
}
