/*
 * Renders an internal diagnostics panel in two layouts, InternalDiagnostic and
 * InternalDiagnosticDiagnostics, which share one structure: a left summary column with
 * locale-dependent title lines and a succeeded/total count, then a status-driven area to its
 * right. A LOADING status shows the shared loader, ERROR shows one red error line, and any other
 * status, null included, shows three columns of AutomaticTestKey rows. Each row's result comes
 * from parsing a DeviceInternalDiagnosticsInfo field with InternalDiagnosticTestResult.fromString.
 * Every row except Bluetooth and Wi-Fi is forced to NOT_APPLY when its DeviceCapabilitiesInfo flag
 * is not exactly true. A non-null onClick both enables row clicks and receives the clicked row's
 * key and value, and the private update helpers replace null info objects with default-constructed
 * ones before delegating.
 */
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
import androidx.compose.foundation.background

// Summary of the internal diagnostic tests followed by the result of each component test.
@Composable
fun InternalDiagnostic(
    internalDiagnostic: DeviceInternalDiagnosticsInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    status: TestStatus? = TestStatus.SUCCESS,
    onClick: ((String, String) -> Unit)? = null
) {
    // Outer column wraps a single Row, so the summary and the status area sit side by side rather
    // than stacked.
    Column() {
        // The row fills the available size and centres its children vertically, keeping the
        // summary column and the status area on one horizontal band, summary first.
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The summary column has a fixed 126.5dp width and full height; SpaceBetween pushes
            // the title lines to the top and the count to the bottom, with the short divider
            // placed between them.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(126.5.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // Only the language code of the JVM default locale is compared, so any Italian
                // region matches; the default locale is not Compose state, so changing it does not
                // by itself trigger a recomposition of this branch.
                if (Locale.getDefault().language == Locale.ITALIAN.language) {
                    // In the Italian branch the diagnostic string comes first and the internal
                    // string second, both with a 26sp line height, and the tests string is not
                    // shown at all.
                    Text(
                        text = stringResource(MR.strings.checkins_device_internal_diagnostic),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        lineHeight = 26.sp
                    )
                    // Second Italian title line, styled exactly like the first so the two read as
                    // one heading.
                    Text(
                        text = stringResource(MR.strings.checkins_device_internal),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        lineHeight = 26.sp
                    )
                } else {
                    // Outside Italian, three title lines appear in the order internal, diagnostic,
                    // tests, each in its own Row and with a tighter 20sp line height than the
                    // Italian branch.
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
                    // Middle title line of the non-Italian heading, same style as the line above.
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
                    // The tests string appears only in this non-Italian branch, as the third
                    // heading line.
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
                // The Row is narrowed to 50dp because a material Divider fills its parent's width,
                // so this yields a short rule under the titles instead of a full-width line.
                Row(modifier = Modifier.width(50.dp)) {
                    // Top padding of 5dp separates the 1dp rule from the last title line.
                    Divider(
                        modifier = Modifier.padding(
                            top = 5.dp
                        ),
                        color = Color(0xFFC4C4C4),
                        thickness = 1.dp
                    )
                }
                // Count block: the succeeded count in green followed directly by the total in
                // grey, laid out in one Row so they read as a single fraction.
                Column() {
                    Row() {
                        // A null succeeded count is shown as 0; for example totalSucceededTests =
                        // null and totalTests = 12 renders as 0/12.
                        Text(
                            text = (internalDiagnostic.totalSucceededTests ?: 0).toString(),
                            color = Color(0xFF18A900),
                            fontSize = 18.sp,
                            fontWeight = FontWeight(500),
                            fontFamily = Roboto.regular,
                            lineHeight = 32.sp
                        )
                        // The elvis result is concatenated after the slash, so a null total shows
                        // as /0 rather than /null; totalTests = 12 gives /12.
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
            // Fixed 10dp gap between the summary column and whatever the status branch draws.
            Spacer(modifier = Modifier.width(10.dp))
            // status is nullable and defaults to SUCCESS; only LOADING and ERROR have their own
            // branches, so SUCCESS, null and any other TestStatus value all fall through to the
            // results grid.
            when (status) {
                TestStatus.LOADING -> {
                    // The loader replaces the whole results area, so no result rows are composed
                    // and no click can reach onClick while loading.
                    LoadingComposableUI()
                }
                // The error branch shows only a message; none of the per-component results are
                // shown even if internalDiagnostic holds values.
                TestStatus.ERROR -> {
                    // The error row takes all remaining space with 16dp padding and centres its
                    // text both horizontally and vertically.
                    Row(
                        Modifier.fillMaxSize().padding(16.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The error message is clamped to one line and ellipsised if it is wider
                        // than the space left beside the summary.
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
                    // First of three result columns, each full height and 174dp wide with 5dp
                    // rounded clipping; SpaceBetween spreads its five rows from top to bottom.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(shape = RoundedCornerShape(5.dp))
                            .width(174.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        // The Tristar row applies only when both hasBattery and hasTristar are
                        // exactly true, so false or null in either flag shows NOT_APPLY.
                        // allowClick mirrors whether a callback was supplied, and the lambda
                        // forwards key and value through a safe call, so a null onClick is never
                        // invoked.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_tristar
                            ),
                            if (deviceCapabilitiesInfo.hasBattery == true && deviceCapabilitiesInfo.hasTristar == true) {
                                // tristarIC is read only inside this branch, so its raw text is
                                // parsed only for devices reporting both capabilities.
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.tristarIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // The NFC row uses an == true test, so a null hasNFC is treated like false
                        // and yields NOT_APPLY.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_nfc
                            ),
                            if (deviceCapabilitiesInfo.hasNFC == true) {
                                // nfcIC is parsed only when the NFC capability is present.
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.nfcIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // The ambient light row is gated on hasAmbientLightSensor being exactly
                        // true; otherwise it shows NOT_APPLY.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_ambient_light
                            ),
                            if (deviceCapabilitiesInfo.hasAmbientLightSensor == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.ambientLightIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // The front IR projector row reads frontIRProjectorIC only when
                        // hasFrontIRProjector is true.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_front_ir
                            ),
                            if (deviceCapabilitiesInfo.hasFrontIRProjector == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.frontIRProjectorIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // The IR camera row is gated by hasFrontIRCamera and, when present, parses
                        // frontIRCameraIC.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_ir_camera
                            ),
                            if (deviceCapabilitiesInfo.hasFrontIRCamera == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.frontIRCameraIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                    }

                    // A narrow column with 15dp on each side holds a vertical divider, centred
                    // vertically, between the first and second result columns.
                    Column(
                        modifier = Modifier.padding(start = 15.dp, end = 15.dp),
                        verticalArrangement = Arrangement.Center
                    ) {
                        // VerticalDividerUI receives null, a 1dp value and a light grey colour; it
                        // is the only element in this column.
                        VerticalDividerUI(
                            null,
                            1.dp,
                            color = Color(0xFFE0E0E0)
                        )
                    }

                    // The second result column has the same full height, 174dp width and rounded
                    // clipping as the first, and holds the four camera rows plus a blank row.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(shape = RoundedCornerShape(5.dp))
                            .width(174.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {

                        // The front camera row parses frontCameraIC only when hasFrontCamera is
                        // true, and otherwise shows NOT_APPLY.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_front_camera
                            ),
                            if (deviceCapabilitiesInfo.hasFrontCamera == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.frontCameraIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // The back camera row follows the same gating, on hasBackCamera and
                        // backCameraIC.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_back_camera
                            ),
                            if (deviceCapabilitiesInfo.hasBackCamera == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.backCameraIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // The telephoto camera row is gated on hasTelephotoCamera; devices without
                        // it show NOT_APPLY here.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_telephoto_camera
                            ),
                            if (deviceCapabilitiesInfo.hasTelephotoCamera == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.telephotoCameraIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // The ultra-wide camera row is gated on hasUltraWideCamera and reads
                        // ultraWideCameraIC.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_ultra_wide_camera
                            ),
                            if (deviceCapabilitiesInfo.hasUltraWideCamera == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.ultraWideCameraIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // A blank row with an empty key and a plain empty string as value brings
                        // this column to five entries like the first, so SpaceBetween divides it
                        // into the same number of slots; no click arguments are passed for it.
                        AutomaticTestKey(
                            key = "",
                            ""
                        )
                    }
                    // Second divider column, identical to the first, separating the camera column
                    // from the third column.
                    Column(
                        modifier = Modifier.padding(start = 15.dp, end = 15.dp),
                        verticalArrangement = Arrangement.Center
                    ) {
                        // Same VerticalDividerUI call as the first divider, so both separators
                        // look alike.
                        VerticalDividerUI(
                            null,
                            1.dp,
                            color = Color(0xFFE0E0E0)
                        )
                    }
                    // Third result column, same size and clipping as the others, for the radio,
                    // touch and motion rows.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(shape = RoundedCornerShape(5.dp))
                            .width(174.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Bluetooth has no capability check, so fromString is applied to
                        // bluetoothIC on every device and this row is never forced to NOT_APPLY by
                        // a flag.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_bluetooth
                            ),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.bluetoothIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // Wi-Fi is likewise ungated, and wifiIC is always parsed.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_wifi
                            ),
                            InternalDiagnosticTestResult.fromString(internalDiagnostic.wifiIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // The 3D Touch row is gated by has3DTouch and, when that is true, takes
                        // its result from multiTouchIC.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_3d_touch
                            ),
                            if (deviceCapabilitiesInfo.has3DTouch == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.multiTouchIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // The gyro and accelerometer row shows accelGyroIC only when hasAccelGyro
                        // is exactly true.
                        AutomaticTestKey(
                            key = stringResource(
                                MR.strings.checkins_device_internal_gyro_accel
                            ),
                            if (deviceCapabilitiesInfo.hasAccelGyro == true) {
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.accelGyroIC)
                            } else InternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // A blank entry pads this column to five rows, matching the other two
                        // columns.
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

// Shows the internal diagnostics summary and, depending on the status,
// a loader, an error message or the grouped per-component test keys.
@Composable
fun InternalDiagnosticDiagnostics(
    internalDiagnostic: DeviceInternalDiagnosticsInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    status: TestStatus? = TestStatus.SUCCESS,
    onClick: ((String, String) -> Unit)? = null
) {
    // Same overall flow as InternalDiagnostic, but with outer padding, a wider summary column,
    // tinted result cards, and Spacers between cards in place of divider columns.
    Column(

    ) {
        // The row fills its parent with 20dp start, 15dp end and 10dp top and bottom padding
        // around both the summary and the status area.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, top = 10.dp, end = 15.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The summary column is 156.5dp wide, 30dp wider than in InternalDiagnostic; its 7dp
            // top and bottom padding applies inside the full height before SpaceBetween places the
            // titles, divider and count.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(top = 7.dp, bottom = 7.dp)
                    .width(156.5.dp),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // Same language-code test as InternalDiagnostic; here both branches use a 26sp
                // line height.
                if (Locale.getDefault().language == Locale.ITALIAN.language) {
                    // Italian order again puts the diagnostic string first and the internal string
                    // second, with no tests line.
                    Text(
                        text = stringResource(MR.strings.checkins_device_internal_diagnostic),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontFamily = Roboto.Regular,
                        fontWeight = FontWeight(400),
                        lineHeight = 26.sp,
                    )
                    // Second Italian heading line, matching the first line's style.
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
                    // Non-Italian heading: internal, diagnostic, tests, each on its own Row.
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
                    // The diagnostic line sits between the internal and tests lines outside
                    // Italian.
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
                    // The tests line appears only outside the Italian branch.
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
                // The 50dp row keeps the full-width Divider short, as in InternalDiagnostic.
                Row(modifier = Modifier.width(50.dp),) {
                    // The 1dp rule is pushed 5dp below the heading by its top padding.
                    Divider(
                        color = Color(0xFFC4C4C4),
                        thickness = 1.dp,
                        modifier = Modifier.padding(top = 5.dp)
                    )
                }
                // Count block with the same green and grey fraction as the other layout.
                Column {
                    Row {
                        // A null succeeded count renders as 0, so a missing summary still shows a
                        // number.
                        Text(
                            text = (internalDiagnostic.totalSucceededTests ?: 0).toString(),
                            fontSize = 18.sp,
                            lineHeight = 32.sp,
                            fontFamily = Roboto.Regular,
                            fontWeight = FontWeight(500),
                            color = Color(0xFF18A900)
                        )
                        // The string template renders the elvis result, so a null total becomes
                        // /0, and totalTests = 8 gives /8.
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
            // 10dp gap between the summary and the status area.
            Spacer(modifier = Modifier.width(10.dp))
            // INFO: Internal Status Checks
            when(status) {
                // As above, only LOADING and ERROR are special-cased; SUCCESS, null and other
                // values reach the cards.
                TestStatus.LOADING -> {
                    // While loading, the loader stands in for all three cards.
                    LoadingComposableUI()
                }
                // The error branch shows a single centred line and none of the results.
                TestStatus.ERROR -> {
                    // The error row fills the remaining space with 16dp padding and centres the
                    // text both ways.
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // One-line error text, ellipsised when it does not fit.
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
                    // The card is clipped to 5dp corners before the light grey background is
                    // drawn, so the background takes the rounded shape. Because padding(15dp)
                    // precedes width(184dp), the content area is 184dp wide and the card measures
                    // 184 + 2 × 15 = 214dp including padding.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .background(Color(0xFFF4F5F6))
                            .padding(15.dp)
                            .width(184.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        // The Tristar row again needs both hasBattery and hasTristar to be true.
                        // In the click lambda, let runs the caller's callback only when onClick is
                        // non-null, and the labelled return then ends the lambda with Unit in
                        // either case.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_tristar),
                            value = if (deviceCapabilitiesInfo.hasBattery == true && deviceCapabilitiesInfo.hasTristar == true)
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.tristarIC)
                            else
                                InternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    // it is the non-null onClick captured by let, called with this
                                    // row's key and value.
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // The condition is written as != true, so a false or null hasNFC both give
                        // NOT_APPLY, the same outcome as the == true test in InternalDiagnostic
                        // with the branches swapped.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_nfc),
                            value = if (deviceCapabilitiesInfo.hasNFC != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.nfcIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // Ambient light uses the same inverted test: NOT_APPLY unless
                        // hasAmbientLightSensor is exactly true.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_ambient_light),
                            value = if (deviceCapabilitiesInfo.hasAmbientLightSensor != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.ambientLightIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // The front IR projector result is parsed only when hasFrontIRProjector is
                        // true.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_front_ir),
                            value = if (deviceCapabilitiesInfo.hasFrontIRProjector != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.frontIRProjectorIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // The IR camera row shows NOT_APPLY unless hasFrontIRCamera is true, and
                        // otherwise parses frontIRCameraIC.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_ir_camera),
                            value =
                                if (deviceCapabilitiesInfo.hasFrontIRCamera != true)
                                    InternalDiagnosticTestResult.NOT_APPLY
                                else
                                    InternalDiagnosticTestResult.fromString(internalDiagnostic.frontIRCameraIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                    }
                    // A 10dp Spacer between cards replaces the padded divider columns used in
                    // InternalDiagnostic.
                    Spacer(modifier = Modifier.width(10.dp))
                    // The second card has the same clip, background, padding and 214dp outer width
                    // as the first, and holds the camera rows.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .background(Color(0xFFF4F5F6))
                            .padding(15.dp)
                            .width(184.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {

                        // The front camera row reads frontCameraIC only when hasFrontCamera is
                        // true.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_front_camera),
                            value = if (deviceCapabilitiesInfo.hasFrontCamera != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.frontCameraIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )

                        // The back camera row follows the same inverted gating on hasBackCamera.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_back_camera),
                            value = if (deviceCapabilitiesInfo.hasBackCamera != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.backCameraIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // The telephoto row is NOT_APPLY unless hasTelephotoCamera is exactly
                        // true.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_telephoto_camera),
                            value = if (deviceCapabilitiesInfo.hasTelephotoCamera != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.telephotoCameraIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // The ultra-wide row is gated on hasUltraWideCamera.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_ultra_wide_camera),
                            value = if (deviceCapabilitiesInfo.hasUltraWideCamera != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.ultraWideCameraIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // A blank entry pads the camera card to five rows like the first card, so
                        // SpaceBetween lines up the slots; it gets no click arguments.
                        AutomaticTestKey(
                            key = "",
                            value = ""
                        )
                    }
                    // The same 10dp gap separates the second and third cards.
                    Spacer(modifier = Modifier.width(10.dp))
                    // The third card matches the other two in size and tint, and holds the
                    // Bluetooth, Wi-Fi, 3D Touch and motion rows.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .background(Color(0xFFF4F5F6))
                            .padding(15.dp)
                            .width(184.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {

                        // Bluetooth is ungated here too; bluetoothIC is parsed on every device.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_bluetooth),
                            value = InternalDiagnosticTestResult.fromString(internalDiagnostic.bluetoothIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // Wi-Fi has no capability check, so wifiIC is always parsed.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_wifi),
                            value = InternalDiagnosticTestResult.fromString(internalDiagnostic.wifiIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // The 3D Touch row checks has3DTouch and takes its result from
                        // multiTouchIC.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_3d_touch),
                            value = if (deviceCapabilitiesInfo.has3DTouch != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.multiTouchIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // The gyro and accelerometer row is NOT_APPLY unless hasAccelGyro is
                        // exactly true.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_gyro_accel),
                            value = if (deviceCapabilitiesInfo.hasAccelGyro != true)
                                InternalDiagnosticTestResult.NOT_APPLY
                            else
                                InternalDiagnosticTestResult.fromString(internalDiagnostic.accelGyroIC),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.let {
                                    it(key, value)
                                }
                                return@AutomaticTestKey
                            }
                        )
                        // A blank entry keeps this card at five rows, matching the other two
                        // cards.
                        AutomaticTestKey(
                            key = "",
                            value = ""
                        )
                    }
                }
            }
        }
    }
}

// Click callbacks for the internal diagnostic rows and the update functions that forward to
// InternalDiagnostic and InternalDiagnosticDiagnostics.

private fun internalDiagnosticClick_2_0_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    // Forwards key and value to onClick only when a callback is present; with a null onClick the
    // call does nothing and returns Unit.
    onClick?.invoke(key, value)
}

/**
 * Same null-safe forward of key and value as the function above; nothing about the body depends on
 * the digits in its name.
 */
private fun internalDiagnosticClick_2_1_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_2_2_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_2_3_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_2_4_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

/**
 * Identical body again: a safe call that passes key and value through unchanged.
 */
private fun internalDiagnosticClick_4_0_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_4_1_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_4_2_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_4_3_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

/**
 * Again only a null-safe pass-through of key and value to onClick.
 */
private fun internalDiagnosticClick_6_0_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_6_1_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_6_2_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_6_3_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

/**
 * Functions for the second layout use the same body as those above: invoke onClick with key and
 * value if it is non-null, otherwise do nothing.
 */
private fun internalDiagnosticDiagnosticsClick_2_0_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_2_1_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_2_2_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_2_3_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_2_4_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

/**
 * Same pass-through; the key and value strings reach the caller unmodified.
 */
private fun internalDiagnosticDiagnosticsClick_3_0_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_3_1_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_3_2_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_3_3_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

/**
 * Again a safe call only, with no other effect and a Unit result.
 */
private fun internalDiagnosticDiagnosticsClick_4_0_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_4_1_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_4_2_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_4_3_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

/**
 * Null-tolerant entry into InternalDiagnostic: a missing diagnostics or capabilities object is
 * replaced with a default-constructed instance before the call, and status here is non-null,
 * unlike the public function's parameter.
 */
@Composable
private fun internalDiagnosticUpdate(
    internalDiagnostic: DeviceInternalDiagnosticsInfo?,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo?,
    status: TestStatus,
    onClick: ((String, String) -> Unit)?
) = InternalDiagnostic(internalDiagnostic ?: DeviceInternalDiagnosticsInfo(), deviceCapabilitiesInfo ?: DeviceCapabilitiesInfo(), status, onClick)

/**
 * Same null substitution as internalDiagnosticUpdate, delegating instead to the padded, card-style
 * InternalDiagnosticDiagnostics layout.
 */
@Composable
private fun internalDiagnosticDiagnosticsUpdate(
    internalDiagnostic: DeviceInternalDiagnosticsInfo?,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo?,
    status: TestStatus,
    onClick: ((String, String) -> Unit)?
) = InternalDiagnosticDiagnostics(internalDiagnostic ?: DeviceInternalDiagnosticsInfo(), deviceCapabilitiesInfo ?: DeviceCapabilitiesInfo(), status, onClick)
