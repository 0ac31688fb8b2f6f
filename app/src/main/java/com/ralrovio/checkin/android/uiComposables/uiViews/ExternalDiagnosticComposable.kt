/*
 * Two composables draw the same external-diagnostics panel from a DeviceExternalDiagnosticsInfo
 * result record and a DeviceCapabilitiesInfo record: a summary column with a succeeded/total count
 * on the left, and nine AutomaticTestKey rows in three columns of three on the right. Each row's
 * stored string is mapped through ExternalDiagnosticTestResult.fromString. For every row except
 * power button and GPS, a capability flag that is not exactly true replaces that result with
 * NOT_APPLY. A banner with a press-any-button prompt and a see-all link is stacked over the
 * columns while a remembered flag is on and the link has not been clicked. Row clicks are enabled
 * only when an onClick callback is given. ExternalDiagnosticAndroidDiagnostics repeats this layout
 * with shaded, wider, spaced columns and shows null counts as 0.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import dev.icerock.moko.resources.compose.stringResource

/**
 * Renders the panel for one device. showTooltips only decides whether the proximity and
 * fingerprint rows get tooltip text, while the GPS row always gets one. showInstruction is read
 * once as the banner's starting state. A null onClick turns off clicking on every row.
 */
@Composable
fun ExternalDiagnosticAndroid(
    externalDiagnostic: DeviceExternalDiagnosticsInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    showTooltips: Boolean,
    showInstruction: Boolean,
    onClick: ((String, String) -> Unit)? = null,
) {
    // The flag starts as showInstruction, so passing true shows the overlay from
    // the start. remember has no key, so a later change to showInstruction does not reset it.
    val showInstructions = remember { mutableStateOf(showInstruction) }
    // Despite its name, this flag turns true when the see-all link is clicked, and true hides the
    // banner overlay. Nothing here sets it back to false, so the overlay stays dismissed for as
    // long as this composable stays in composition.
    val showInstructionsBanner = remember { mutableStateOf(false) }

    // Recomputed on every recomposition from the current record, with three fromString calls. The
    // capability flags are not consulted here, so a PASS volume result counts even when its row is
    // displayed as NOT_APPLY.
    val isAnyButtonPressed =
        ExternalDiagnosticTestResult.fromString(value = externalDiagnostic.powerButton) == ExternalDiagnosticTestResult.PASS ||
                ExternalDiagnosticTestResult.fromString(value = externalDiagnostic.volumeUp) == ExternalDiagnosticTestResult.PASS ||
                ExternalDiagnosticTestResult.fromString(value = externalDiagnostic.volumeDown) == ExternalDiagnosticTestResult.PASS

    // Once a hardware button has passed, the instruction banner is no longer needed
    if (isAnyButtonPressed) {
        // The only write to this state is false, so the change is one-way. If a later record no
        // longer has any PASS button, the banner still does not come back.
        showInstructions.value = false
    }
    // The outer column holds a single Row that carries the whole panel.
    Column {
        // Lays out left to right, with 16dp padding on every side: the summary column, a 10dp
        // spacer, then the stacked test area.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Padding comes before width, so the 7dp top and bottom space lies outside the 116.5dp
            // content width. SpaceBetween spreads the three label lines, the divider and the count
            // over the full height.
            Column(
                modifier = Modifier.fillMaxHeight()
                    .padding(top = 7.dp, bottom = 7.dp)
                    .width(116.5.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // The three label lines are separate localized strings with identical styling,
                // each in its own Row.
                Row {
                    Text(
                        text = stringResource(MR.strings.checkins_device_external),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        lineHeight = 26.sp,
                    )
                }
                Row {
                    Text(
                        text = stringResource(MR.strings.checkins_device_external_diagnostic),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        lineHeight = 26.sp,
                    )
                }
                Row {
                    Text(
                        text = stringResource(MR.strings.checkins_device_external_tests),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        lineHeight = 26.sp,
                    )
                }
                // The 50dp-wide Row limits how far the divider reaches under the labels.
                Row(modifier = Modifier.width(50.dp)) {
                    Divider(
                        Modifier.padding(top = 5.dp),
                        color = Color(0xFFC4C4C4),
                        thickness = 1.dp,
                    )
                }
                Column {
                    // The succeeded count and the total sit side by side as two Texts in different
                    // colors, so together they read as, e.g., 7 and 9 becoming "7/9".
                    Row {
                        Text(
                            text = externalDiagnostic.totalSucceededTests.toString(),
                            color = Color(0xFF18A900),
                            fontSize = 18.sp,
                            fontWeight = FontWeight(500),
                            fontFamily = Roboto.regular,
                            lineHeight = 32.sp,
                        )
                        // String concatenation builds the total text, e.g. totalTests of 9 gives
                        // "/9".
                        Text(
                            text = "/" + externalDiagnostic.totalTests,
                            color = Color(0xFF646464),
                            fontSize = 18.sp,
                            fontWeight = FontWeight(500),
                            fontFamily = Roboto.regular,
                            lineHeight = 32.sp,
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.width(10.dp))
            // Path of the banner image, loaded through svgResource only when the overlay at the
            // end of this Box is drawn.
            val url = "images/external-diagnostics-banner.png"
            // A Box stacks its children. The Row of test columns is placed first and the banner,
            // prompt and link after it, so they are drawn on top of the rows. TopStart pins the
            // children to the top-left corner.
            Box(
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier.padding(top = 10.dp, bottom = 10.dp),
                ) {
                    // With 15dp padding on both sides applied before width(174.dp), each column is
                    // 174 + 15 + 15 = 204dp wide. SpaceBetween spreads its three rows vertically.
                    Column(
                        modifier = Modifier.fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .padding(top = 15.dp, start = 15.dp, end = 15.dp, bottom = 15.dp)
                            .width(174.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        // The stored result is used only when hasVolumeButtons is exactly true. If
                        // the flag is null or false, the row shows NOT_APPLY whatever volumeUp
                        // holds. When clicked, the row's key and value are forwarded to onClick
                        // through a safe call.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_external_volume_up),
                            value = if (deviceCapabilitiesInfo.hasVolumeButtons == true)
                                ExternalDiagnosticTestResult.fromString(value = externalDiagnostic.volumeUp)
                            else ExternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // Gated by the same hasVolumeButtons flag as volume up, so both volume
                        // rows switch to NOT_APPLY together.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_external_volume_down),
                            value = if (deviceCapabilitiesInfo.hasVolumeButtons == true)
                                ExternalDiagnosticTestResult.fromString(value = externalDiagnostic.volumeDown)
                            else ExternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // Power button has no capability check, so its parsed result is always
                        // shown.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_external_power_button),
                            value = ExternalDiagnosticTestResult.fromString(value = externalDiagnostic.powerButton),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                    }
                    // The middle column holds lateral button, audio jack and touchscreen, each
                    // gated on its own capability flag.
                    Column(
                        modifier = Modifier.fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .padding(top = 15.dp, start = 15.dp, end = 15.dp, bottom = 15.dp)
                            .width(174.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        AutomaticTestKey(
                            key = stringResource(MR.strings.lateral_button),
                            value = if (deviceCapabilitiesInfo.hasLateralButton == true)
                                ExternalDiagnosticTestResult.fromString(value = externalDiagnostic.lateralButton)
                            else ExternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_external_audio_jack),
                            value = if (deviceCapabilitiesInfo.hasAudioJack == true)
                                ExternalDiagnosticTestResult.fromString(value = externalDiagnostic.audioJack)
                            else ExternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                        // Touchscreen depends on hasScreen. A device whose hasScreen is null shows
                        // NOT_APPLY here.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_external_touch_screen),
                            value = if (deviceCapabilitiesInfo.hasScreen == true)
                                ExternalDiagnosticTestResult.fromString(value = externalDiagnostic.touchscreen)
                            else ExternalDiagnosticTestResult.NOT_APPLY,
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                    }
                    // The last column holds proximity, fingerprint and GPS, the only rows that can
                    // receive tooltip text.
                    Column(
                        modifier = Modifier.fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .padding(top = 15.dp, start = 15.dp, end = 15.dp, bottom = 15.dp)
                            .width(174.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        // When showTooltips is false, the tooltip is passed as an empty string
                        // rather than omitted.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_external_proximity_sensor),
                            value = if (deviceCapabilitiesInfo.hasProximitySensor == true)
                                ExternalDiagnosticTestResult.fromString(value = externalDiagnostic.proximity)
                            else ExternalDiagnosticTestResult.NOT_APPLY,
                            tooltipInfo = if (showTooltips) stringResource(MR.strings.android_checkin_tooltip_proximity_sensor) else "",
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )

                        AutomaticTestKey(
                            key = stringResource(MR.strings.finger_print_reader),
                            value = if (deviceCapabilitiesInfo.hasFingerprint == true)
                                ExternalDiagnosticTestResult.fromString(value = externalDiagnostic.fingerprint)
                            else ExternalDiagnosticTestResult.NOT_APPLY,
                            tooltipInfo = if (showTooltips) stringResource(MR.strings.android_checkin_tooltip_finger_print) else "",
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )

                        // GPS is neither capability-gated nor controlled by showTooltips, so its
                        // result and tooltip are always passed.
                        AutomaticTestKey(
                            key = stringResource(MR.strings.checkins_device_internal_gps),
                            value = ExternalDiagnosticTestResult.fromString(value = externalDiagnostic.gps),
                            tooltipInfo = stringResource(MR.strings.diagnostics_tooltip_gps),
                            allowClick = onClick != null,
                            onClick = { key, value -> onClick?.invoke(key, value) }
                        )
                    }
                }
                // The overlay is drawn only while both flags allow it. For example, with
                // showInstruction true, no button at PASS and the link not clicked, it shows. A
                // PASS button or a click on the link removes the image, prompt and link together.
                if (showInstructions.value && !showInstructionsBanner.value) {
                    // FillBounds scales the image to its bounds without keeping its aspect ratio.
                    // The 2dp top padding offsets it slightly within the Box.
                    Image(
                        painter = svgResource(url),
                        contentDescription = "",
                        modifier = Modifier.padding(top = 2.dp).clip(RoundedCornerShape(5.dp)),
                        contentScale = ContentScale.FillBounds
                    )
                    // The full-size Row centers the prompt text in both directions over the
                    // banner.
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            // The prompt can wrap to at most three lines.
                            Text(
                                text = stringResource(MR.strings.checkins_device_external_press_any_button_to_test),
                                maxLines = 3,
                                color = Color(0xFFFFFFFF),
                                fontSize = 24.sp,
                                fontWeight = FontWeight.W500,
                                fontFamily = Roboto.regular,
                                lineHeight = 22.sp,
                            )
                        }
                    }
                    // Places the see-all link at the end edge, 10dp from the top and 20dp from the
                    // end.
                    Row(
                        modifier = Modifier.padding(top = 10.dp, end = 20.dp).fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        // The click sets the flag that the condition above checks, so the next
                        // recomposition drops the whole overlay. The hand hover icon shows the
                        // text is clickable under a mouse pointer.
                        Text(
                            modifier = Modifier
                                .clickable(onClick = { showInstructionsBanner.value = true })
                                .background(Color.Transparent)
                                .pointerHoverIcon(PointerIcon.Hand),
                            text = stringResource(MR.strings.checkins_device_external_see_all),
                            color = Color.White,
                            fontSize = 12.sp,
                            textDecoration = TextDecoration.Underline,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws the same rows with the same gating, tooltip rules and banner logic as
 * ExternalDiagnosticAndroid. It differs in the shaded 204dp-content columns separated by 10dp
 * spacers, in different outer padding, and in showing a null count as 0.
 */
@Composable
fun ExternalDiagnosticAndroidDiagnostics(
    externalDiagnostic: DeviceExternalDiagnosticsInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    showTooltips: Boolean,
    showInstruction: Boolean,
    onClick: ((String, String) -> Unit)? = null
) {
    // Like the first composable, the remembered value starts from showInstruction and has no key,
    // so later changes to the parameter do not reset it.
    val showInstructions = remember { mutableStateOf(showInstruction) }
    // Turns true when the see-all link is clicked. True hides the overlay, and nothing here resets
    // it.
    val dismiss = remember { mutableStateOf(false) }
    // The instruction banner is no longer needed once any hardware button test has passed.
    if(ExternalDiagnosticTestResult.fromString(externalDiagnostic.powerButton) == ExternalDiagnosticTestResult.PASS
        || ExternalDiagnosticTestResult.fromString(externalDiagnostic.volumeUp) == ExternalDiagnosticTestResult.PASS
        || ExternalDiagnosticTestResult.fromString(externalDiagnostic.volumeDown) == ExternalDiagnosticTestResult.PASS
    ) {
        // The same one-way write as in ExternalDiagnosticAndroid: once hidden, the banner stays
        // hidden even if no button is at PASS later.
        showInstructions.value = false
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The padding is uneven: 20dp start, 15dp end, 10dp top and bottom.
        Row(
            modifier = Modifier.fillMaxSize()
                .padding(start = 20.dp, top = 10.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The same 116.5dp summary width as the other composable, with 7dp vertical padding
            // outside it.
            Column(
                modifier = Modifier.fillMaxHeight().padding(top = 7.dp, bottom = 7.dp).width(116.5.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Row {
                    Text(
                        text = stringResource(MR.strings.checkins_device_external),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        lineHeight = 26.sp
                    )
                }
                Row {
                    Text(
                        text = stringResource(MR.strings.checkins_device_external_diagnostic),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        lineHeight = 26.sp
                    )
                }
                Row {
                    Text(
                        text = stringResource(MR.strings.checkins_device_external_tests),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        lineHeight = 26.sp
                    )
                }
                Row(modifier = Modifier.width(50.dp)) {
                    Divider(modifier = Modifier.padding(top = 5.dp), color = Color(0xFFC4C4C4), thickness = 1.dp)
                }
                Column {
                    Row {
                        // The elvis operator turns a null count into 0. For example, a null
                        // succeeded count with 12 total tests renders "0/12".
                        Text(
                            text = "${externalDiagnostic.totalSucceededTests ?: 0}",
                            color = Color(0xFF18A900),
                            fontSize = 18.sp,
                            fontWeight = FontWeight(500),
                            fontFamily = Roboto.regular,
                            lineHeight = 32.sp
                        )
                        Text(
                            text = "/${externalDiagnostic.totalTests ?: 0}",
                            color = Color(0xFF646464),
                            fontSize = 18.sp,
                            fontWeight = FontWeight(500),
                            fontFamily = Roboto.regular,
                            lineHeight = 32.sp
                        )
                    }
                }
            }
            // A fully qualified name for the same Spacer as the import, giving a 10dp gap before
            // the test area.
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(10.dp))
            Box(contentAlignment = Alignment.TopStart) {
                Row (modifier = Modifier.padding(top = 10.dp, bottom = 10.dp)){
                    // Modifier order matters here. Clip, then background, fills the rounded
                    // rectangle including the padding. Padding(15.dp) before width(204.dp) gives a
                    // 204dp content width and a 234dp shaded column.
                    Column(
                        modifier = Modifier.fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .background(Color(0xFFF4F5F6))
                            .padding(15.dp)
                            .width(204.dp),
                        verticalArrangement = Arrangement.SpaceBetween) {
                        // The check is written with != true, which still means a null or false
                        // hasVolumeButtons yields NOT_APPLY. The trailing lambda is the row's
                        // click callback, which forwards key and result to onClick if it is set.
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_external_volume_up),
                            if (deviceCapabilitiesInfo.hasVolumeButtons != true) {
                                ExternalDiagnosticTestResult.NOT_APPLY
                            } else {
                                ExternalDiagnosticTestResult.fromString(externalDiagnostic.volumeUp)
                            },
                            allowClick = onClick != null) { key, result ->
                            onClick?.invoke(key, result)
                        }
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_external_volume_down),
                            if (deviceCapabilitiesInfo.hasVolumeButtons != true) {
                                ExternalDiagnosticTestResult.NOT_APPLY
                            } else {
                                ExternalDiagnosticTestResult.fromString(externalDiagnostic.volumeDown)
                            },
                            allowClick = onClick != null) { key, result ->
                            onClick?.invoke(key, result)
                        }
                        // Power button is shown without a capability check here as well.
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_external_power_button),
                            ExternalDiagnosticTestResult.fromString(externalDiagnostic.powerButton),
                            allowClick = onClick != null) { key, result ->
                            onClick?.invoke(key, result)
                        }
                    }
                    // A 10dp spacer separates the shaded columns so their backgrounds do not
                    // touch.
                    androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(10.dp))
                    // The middle shaded column holds lateral button, audio jack and touchscreen,
                    // each gated on its own flag.
                    Column(
                        modifier = Modifier.fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .background(Color(0xFFF4F5F6))
                            .padding(15.dp)
                            .width(204.dp),
                        verticalArrangement = Arrangement.SpaceBetween) {
                        AutomaticTestKey(
                            stringResource(MR.strings.lateral_button),
                            if (deviceCapabilitiesInfo.hasLateralButton != true) {
                                ExternalDiagnosticTestResult.NOT_APPLY
                            } else {
                                ExternalDiagnosticTestResult.fromString(externalDiagnostic.lateralButton)
                            },
                            allowClick = onClick != null) { key, result ->
                            onClick?.invoke(key, result)
                        }
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_external_audio_jack),
                            if (deviceCapabilitiesInfo.hasAudioJack != true) {
                                ExternalDiagnosticTestResult.NOT_APPLY
                            } else {
                                ExternalDiagnosticTestResult.fromString(externalDiagnostic.audioJack)
                            },
                            allowClick = onClick != null) { key, result ->
                            onClick?.invoke(key, result)
                        }
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_external_touch_screen),
                            if (deviceCapabilitiesInfo.hasScreen != true) {
                                ExternalDiagnosticTestResult.NOT_APPLY
                            } else {
                                ExternalDiagnosticTestResult.fromString(externalDiagnostic.touchscreen)
                            },
                            allowClick = onClick != null) { key, result ->
                            onClick?.invoke(key, result)
                        }
                    }
                    // A second 10dp spacer separates the middle and last columns.
                    androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(10.dp))
                    // The last shaded column holds proximity, fingerprint and GPS.
                    Column(
                        modifier = Modifier.fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .background(Color(0xFFF4F5F6))
                            .padding(15.dp)
                            .width(204.dp),
                        verticalArrangement = Arrangement.SpaceBetween) {
                        // Gated on hasProximitySensor. The tooltip is an empty string unless
                        // showTooltips is true.
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_external_proximity_sensor),
                            if (deviceCapabilitiesInfo.hasProximitySensor != true) {
                                ExternalDiagnosticTestResult.NOT_APPLY
                            } else {
                                ExternalDiagnosticTestResult.fromString(externalDiagnostic.proximity)
                            },
                            tooltipInfo = if(showTooltips) {
                                stringResource(MR.strings.android_checkin_tooltip_proximity_sensor)
                            } else {
                                ""
                            },
                            allowClick = onClick != null) { key, result ->
                            onClick?.invoke(key, result)
                        }
                        // Gated on hasFingerprint, with the same tooltip rule as proximity.
                        AutomaticTestKey(
                            stringResource(MR.strings.finger_print_reader),
                            if (deviceCapabilitiesInfo.hasFingerprint != true) {
                                ExternalDiagnosticTestResult.NOT_APPLY
                            } else {
                                ExternalDiagnosticTestResult.fromString(externalDiagnostic.fingerprint)
                            },
                            tooltipInfo = if(showTooltips) {
                                stringResource(MR.strings.android_checkin_tooltip_finger_print)
                            } else {
                                ""
                            },
                            allowClick = onClick != null) { key, result ->
                            onClick?.invoke(key, result)
                        }
                        // GPS always receives its tooltip and its parsed result, independent of
                        // showTooltips and the capability flags.
                        AutomaticTestKey(
                            stringResource(MR.strings.checkins_device_internal_gps),
                            ExternalDiagnosticTestResult.fromString(externalDiagnostic.gps),
                            tooltipInfo = stringResource(MR.strings.diagnostics_tooltip_gps),
                            allowClick = onClick != null) { key, result ->
                            onClick?.invoke(key, result)
                        }
                    }
                }
                // The same visibility rule as ExternalDiagnosticAndroid: the initial flag must
                // still be on and the link must not have been clicked.
                if (showInstructions.value && !dismiss.value) {
                    // Painter and content description are passed positionally. The image stretches
                    // with FillBounds over the test columns.
                    androidx.compose.foundation.Image(
                        svgResource("images/external-diagnostics-banner.png"), "",
                        modifier = Modifier.padding(top = 2.dp).clip(RoundedCornerShape(5.dp)),
                        contentScale = ContentScale.FillBounds
                    )
                    // Centers the prompt over the banner, as in the first composable.
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                text = stringResource(MR.strings.checkins_device_external_press_any_button_to_test),
                                color = Color(0XFFFFFFFF),
                                fontSize = 24.sp,
                                fontWeight = FontWeight.W500,
                                fontFamily = Roboto.regular,
                                lineHeight = 22.sp,
                                maxLines = 3
                            )
                        }
                    }

                    // The link row is aligned to the end edge with 10dp top and 20dp end padding.
                    Row(modifier = Modifier.padding(top = 10.dp, end = 20.dp).fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        // The click sets dismiss, which makes the condition above false and
                        // removes the whole overlay on the next recomposition.
                        Text(text = stringResource(MR.strings.checkins_device_external_see_all),
                            modifier = Modifier
                                .clickable { dismiss.value = true }
                                .background(Color.Transparent)
                                .pointerHoverIcon(PointerIcon.Hand),
                            color = Color(0xFFFFFFFF),
                            fontSize = 12.sp,
                            textDecoration = TextDecoration.Underline
                        )
                    }
                }
            }
        }
    }

}
