package com.ralrovio.checkin.android.uiComposables.uiViews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.client.model.device.DeviceInternalDiagnosticsInfo
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult

import dev.icerock.moko.resources.compose.stringResource

/**
 * Shows the internal diagnostic score and one result row per hardware test. When onClick is null
 * (the default), every row is built with isButtonEnable false, so the panel is read-only.
 * Otherwise each row forwards its key and value pair to onClick unchanged.
 */
@Composable
fun InternalDiagnosticAndroid(
    internalDiagnostic: DeviceInternalDiagnosticsInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    onClick: ((String, String) -> Unit)? = null
) {
    Column {
        Row(
            Modifier.fillMaxSize(),

            ) {
            Column {
                Row {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        Row() {

                            // Held to 190dp and one line, so a long localized title is cut with an
                            // ellipsis instead of wrapping and pushing the score down.
                            Text(
                                stringResource(MR.strings.internal_diagnostic_tests),
                                modifier = Modifier.width(190.dp),
                                color = Color(0xFF434343),
                                fontSize = 16.sp,
                                fontFamily = Roboto.regular,
                                fontWeight = FontWeight(400),
                                overflow = TextOverflow.Ellipsis,
                                lineHeight = 16.sp,
                                maxLines = 1,
                            )
                        }
                        // The 50dp row limits the divider to a short rule under the title rather
                        // than the full column width.
                        Row(modifier = Modifier.width(50.dp)) {
                            Divider(
                                modifier = Modifier.padding(top = 5.dp),
                                color = Color(0xFFC4C4C4),
                                thickness = 1.dp
                            )
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                        // The score is two Texts side by side: the succeeded count in green, then
                        // "/" and the total in grey. For example, 5 and 7 read as "5/7". Nothing
                        // here checks that succeeded is at most total.
                        Row {
                            Text(
                                "${internalDiagnostic.totalSucceededTests}",
                                color = Color(0xFF18A900),
                                fontSize = 18.sp,
                                fontWeight = FontWeight(500),
                                fontFamily = Roboto.regular,
                                lineHeight = 18.sp
                            )

                            Text(
                                "/${internalDiagnostic.totalTests}",
                                color = Color(0xFF646464),
                                fontSize = 18.sp,
                                fontWeight = FontWeight(500),
                                fontFamily = Roboto.regular,
                                lineHeight = 18.sp
                            )
                        }
                    }
                }
                // Rows appear in a fixed order: ambient light, Bluetooth, biometrics, GPS,
                // gyro/accelerometer, Wi-Fi, NFC.
                Row(modifier = Modifier.padding(top = 16.dp)){
                    // Each row's result is NOT_APPLY when its capability flag is false or null,
                    // since `!= true` treats an unknown capability as absent. Only an explicit
                    // true parses the stored value.
                    Column(
                        modifier = Modifier
                            .fillMaxSize(),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Tests for hardware the device does not have are shown as not applicable
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_internal_ambient_light),
                            if (deviceCapabilitiesInfo.hasAmbientLightSensor != true) InternalDiagnosticTestResult.NOT_APPLY else InternalDiagnosticTestResult.fromString(
                                internalDiagnostic.ambientLightIC
                            ),
                            isButtonEnable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })

                        // Bluetooth, GPS and Wi-Fi are never gated by a capability flag, so their
                        // rows always show the result parsed from the diagnostic value.
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_internal_bluetooth),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.bluetoothIC),
                            isButtonEnable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })

                        // The biometrics row is gated on hasFingerprint alone, so the same
                        // NOT_APPLY rule applies when that flag is false or null.
                        AutomaticTestKey(
                            stringResource(MR.strings.biometrics),
                            if (deviceCapabilitiesInfo.hasFingerprint != true) InternalDiagnosticTestResult.NOT_APPLY else InternalDiagnosticTestResult.fromString(
                                internalDiagnostic.biometricsIC
                            ),
                            isButtonEnable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })

                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_internal_gps),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.gpsIC),
                            isButtonEnable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_internal_gyro_accel),
                            if (deviceCapabilitiesInfo.hasAccelGyro != true) InternalDiagnosticTestResult.NOT_APPLY else InternalDiagnosticTestResult.fromString(
                                internalDiagnostic.accelGyroIC
                            ),
                            isButtonEnable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_internal_wifi),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.wifiIC),
                            isButtonEnable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_internal_nfc),
                            if (deviceCapabilitiesInfo.hasNFC != true) InternalDiagnosticTestResult.NOT_APPLY else InternalDiagnosticTestResult.fromString(
                                internalDiagnostic.nfcIC
                            ),
                            isButtonEnable = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })
                    }
                }
            }
        }
    }
}
