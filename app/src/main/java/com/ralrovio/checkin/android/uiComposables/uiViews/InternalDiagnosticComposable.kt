/*
 * Renders a device's internal diagnostic results as two alternative Compose layouts that read the
 * same data in the same way. Each takes a DeviceInternalDiagnosticsInfo, which supplies the
 * counters and one result string per test. It also takes a DeviceCapabilitiesInfo, which decides
 * whether a hardware-dependent test shows NOT_APPLY or has its string parsed by
 * InternalDiagnosticTestResult.fromString. Both draw a header with a localized title and a
 * succeeded/total count, then seven AutomaticTestKey rows in the same fixed order. The optional
 * onClick is never called directly: every row gets a wrapper lambda plus an allowClick flag
 * derived from whether onClick was supplied.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip

/**
 * Stacked layout: the title, a short horizontal rule and the counters sit one under another, with
 * the test rows below and no background panel. Passing null for onClick gives every row allowClick
 * = false, because each flag is computed as onClick != null.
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
            // This Column holds two Rows, the header block first and the test list second, so
            // their order fixes the header above the tests.
            Column {
                Row {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        Row() {

                            // With a fixed 190 dp width, maxLines 1 and ellipsis overflow, a
                            // longer localized title is cut off with an ellipsis instead of
                            // wrapping onto a second line and pushing the counters down.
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
                        // The 50 dp wide Row bounds the Divider, which otherwise stretches to the
                        // available width, so it draws as a short underline beneath the title; the
                        // 5 dp top padding keeps it off the text.
                        Row(modifier = Modifier.width(50.dp)) {
                            Divider(
                                modifier = Modifier.padding(top = 5.dp),
                                color = Color(0xFFC4C4C4),
                                thickness = 1.dp
                            )
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                        // Two Texts in one Row read as a single count such as 5/7: the succeeded
                        // number in green, followed by the total in grey.
                        Row {
                            Text(
                                "${internalDiagnostic.totalSucceededTests}",
                                color = Color(0xFF18A900),
                                fontSize = 18.sp,
                                fontWeight = FontWeight(500),
                                fontFamily = Roboto.regular,
                                lineHeight = 18.sp
                            )

                            // The slash belongs to this string rather than the previous one, so it
                            // takes the grey color of the total and not the green of the succeeded
                            // count.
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
                // The 16 dp top padding separates the test list from the header counters above it.
                Row(modifier = Modifier.padding(top = 16.dp)){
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
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })

                        // Bluetooth has no capability check, so bluetoothIC goes straight to
                        // fromString whatever the device capabilities say.
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_internal_bluetooth),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.bluetoothIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })

                        // Biometrics is gated on hasFingerprint: only an explicit true parses
                        // biometricsIC, and any other flag value yields NOT_APPLY, even when
                        // biometricsIC holds a result.
                        AutomaticTestKey(
                            stringResource(MR.strings.biometrics),
                            if (deviceCapabilitiesInfo.hasFingerprint != true) InternalDiagnosticTestResult.NOT_APPLY else InternalDiagnosticTestResult.fromString(
                                internalDiagnostic.biometricsIC
                            ),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })

                        // GPS, like Bluetooth and Wi-Fi, is not gated by a capability flag and is
                        // always parsed from its result string.
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_internal_gps),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.gpsIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })
                        // Gyroscope and accelerometer share one row, one capability flag
                        // (hasAccelGyro) and one result field (accelGyroIC).
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_internal_gyro_accel),
                            if (deviceCapabilitiesInfo.hasAccelGyro != true) InternalDiagnosticTestResult.NOT_APPLY else InternalDiagnosticTestResult.fromString(
                                internalDiagnostic.accelGyroIC
                            ),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_internal_wifi),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.wifiIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })
                        // NFC is the last gated row; the same seven rows in the same order appear
                        // in both composables, so a row added to one needs adding to the other to
                        // keep the layouts consistent.
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_internal_nfc),
                            if (deviceCapabilitiesInfo.hasNFC != true) InternalDiagnosticTestResult.NOT_APPLY else InternalDiagnosticTestResult.fromString(
                                internalDiagnostic.nfcIC
                            ),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) })
                    }
                }
            }
        }
    }
}

// Internal diagnostic panel of a device: the test counters and one row per test,
// each with its result and its click handler.
@Composable
fun InternalDiagnosticAndroidDiagnostics (
    internalDiagnostic: DeviceInternalDiagnosticsInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    onClick: ((String, String) -> Unit)? = null
) {
    // Wide layout: the title, a vertical separator and the counters share one line, and the test
    // rows sit in a rounded grey panel beneath them. Row contents, capability gating and click
    // wiring match InternalDiagnosticAndroid.
    Column {
        // The padding insets the whole panel by 20 dp at the start, end and bottom and by 10 dp at
        // the top; vertical centering applies to the single Column inside.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 20.dp, top = 10.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                // The header is fixed at 20 dp tall inside 7 dp of padding above and below, so it
                // takes 7 + 20 + 7 = 34 dp whatever the text size.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 7.dp, bottom = 7.dp)
                        .height(20.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // This Row has no width modifier, so it wraps its content; the title's fixed
                    // 190 dp width, rather than SpaceBetween, decides where the separator and
                    // counters begin.
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // This is the same one-line, ellipsized 190 dp title used by the
                            // stacked layout.
                            Text(
                                text = stringResource(MR.strings.internal_diagnostic_tests),
                                modifier = Modifier
                                    .width(190.dp),
                                color = Color(0xFF434343),
                                fontSize = 16.sp,
                                fontWeight = FontWeight(400),
                                fontFamily = Roboto.regular,
                                lineHeight = 16.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        // The modifier sets the Divider to 1 dp wide and 25 dp tall before its own
                        // sizing applies, so it draws as a vertical bar between the title and the
                        // counters, with 7.5 dp of space on each side.
                        Divider(
                            color = Color(0xFFC4C4C4),
                            modifier = Modifier
                                .padding(start = 7.5.dp, end = 7.5.dp)
                                .height(25.dp)
                                .width(1.dp),
                            thickness = 1.dp
                        )
                        Column {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The elvis fallback shows a missing count as 0; for example, a
                                // null totalSucceededTests with totalTests of 7 renders as 0/7.
                                Text(
                                    text = "${internalDiagnostic.totalSucceededTests ?: 0}",
                                    color = Color(0xFF18A900),
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight(500),
                                    fontFamily = Roboto.regular,
                                    lineHeight = 18.sp,
                                )
                                // The total gets the same 0 fallback, so a missing total reads as
                                // /0 after the succeeded count.
                                Text(
                                    text = "/${internalDiagnostic.totalTests ?: 0}",
                                    color = Color(0xFF646464),
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight(500),
                                    fontFamily = Roboto.regular,
                                    lineHeight = 18.sp,
                                )
                            }
                        }
                    }
                }
                // This leaves a 10 dp gap between the header line and the grey test panel.
                Spacer(modifier = Modifier.height(10.dp))
                Column() {
                    // clip runs before background, so the grey fill takes the 5 dp rounded
                    // corners. padding runs after background, so the 15 dp inset falls inside the
                    // grey area. Reordering these would give square corners, or padding outside
                    // the grey fill.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(5.dp))
                            .background(Color(0xFFF4F5F6))
                            .padding(15.dp),
                        verticalArrangement = Arrangement.SpaceBetween,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Ambient light shows NOT_APPLY unless hasAmbientLightSensor is exactly
                        // true, just as in the stacked layout.
                        AutomaticTestKey(stringResource(MR.strings.checkins_device_internal_ambient_light),
                            if(deviceCapabilitiesInfo.hasAmbientLightSensor != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.ambientLightIC),
                            allowClick = onClick != null,
                            onClick = { key, value ->
                                onClick?.invoke(key, value)
                            }
                        )
                        // onClick is wrapped rather than passed directly, so AutomaticTestKey
                        // always receives a non-null lambda. When onClick is null the wrapper does
                        // nothing and allowClick is false.
                        AutomaticTestKey(stringResource(MR.strings.checkins_device_internal_bluetooth),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.bluetoothIC),
                            allowClick = onClick != null,
                            onClick = { key, value ->
                                onClick?.invoke(key, value)
                            }
                        )
                        // Biometrics again depends on hasFingerprint, so a device without that
                        // flag set to true lists biometrics as NOT_APPLY.
                        AutomaticTestKey(stringResource(MR.strings.biometrics),
                            if(deviceCapabilitiesInfo.hasFingerprint != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.biometricsIC),
                            allowClick = onClick != null,
                            onClick = { key, value ->
                                onClick?.invoke(key, value)
                            }
                        )
                        // GPS has no capability check here either, so gpsIC is always parsed.
                        AutomaticTestKey(stringResource(MR.strings.checkins_device_internal_gps),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.gpsIC),
                            allowClick = onClick != null,
                            onClick = { key, value ->
                                onClick?.invoke(key, value)
                            }
                        )
                        // The combined gyroscope and accelerometer row parses accelGyroIC only
                        // when hasAccelGyro is true.
                        AutomaticTestKey(stringResource(MR.strings.checkins_device_internal_gyro_accel),
                            if(deviceCapabilitiesInfo.hasAccelGyro != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.accelGyroIC),
                            allowClick = onClick != null,
                            onClick = { key, value ->
                                onClick?.invoke(key, value)
                            }
                        )
                        // Wi-Fi is always parsed from wifiIC, with no capability check.
                        AutomaticTestKey(stringResource(MR.strings.checkins_device_internal_wifi),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.wifiIC),
                            allowClick = onClick != null,
                            onClick = { key, value ->
                                onClick?.invoke(key, value)
                            }
                        )
                        // NFC parses nfcIC only when hasNFC is true and otherwise shows NOT_APPLY,
                        // which closes the seven-row list in the same order as the stacked layout.
                        AutomaticTestKey(stringResource(MR.strings.checkins_device_internal_nfc),
                            if(deviceCapabilitiesInfo.hasNFC != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.nfcIC),
                            allowClick = onClick != null,
                            onClick = { key, value ->
                                onClick?.invoke(key, value)
                            }
                        )
                    }
                }
            }
        }
    }

}
