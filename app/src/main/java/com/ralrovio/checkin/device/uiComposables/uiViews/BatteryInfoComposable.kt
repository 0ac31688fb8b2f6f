/*
 * Renders a device battery card in two layouts, each of which shows a loading indicator, an error
 * line or a list of labelled values, chosen by the test status. Both layouts build each value row
 * through HorizontalKey, which draws a key and a value side by side and reports clicks to an
 * optional handler as (key, value) string pairs. Values come from DeviceBatteryStatusInfo, with
 * "N/A" when DeviceCapabilitiesInfo does not report a battery and "-" when a field is null. The
 * temperature row keeps a remembered Boolean per card that picks the Celsius or the Fahrenheit
 * converter, and flips it on click. Private helpers at the end express the click forwarding, the
 * unit toggle and the hover marking as plain functions.
 */
package com.ralrovio.checkin.device.uiComposables.uiViews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.CardUIHeader
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.iosdevicetester.TestStatus
import com.ralrovio.iosdevicetester.format
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.TooltipComposable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

/**
 * Treats the input as hundredths of a degree and returns a Celsius label, or null if formatting or
 * parsing throws. For example, 3150 becomes 31.5f, is formatted to "31.50", is parsed back to 31.5
 * and yields "31.5 ºC".
 */
internal fun convertToCelsiusDegrees(
    temperature: Int,
): String? {
    // The value is converted to Float before dividing, because Int division would truncate: 3150 /
    // 100 as Int is 31, which would lose the .5.
    val temperatureC = temperature.toFloat() / 100
    return runCatching {
        // Going through the two-decimal string and back to Float rounds to two places and drops
        // trailing zeros, so 3167 gives "31.67" and 3100 gives "31.0" rather than "31.00".
        val temperatureRounded = format("%.2f", temperatureC)?.toFloat()
        "$temperatureRounded ºC"
    }.onFailure { _ ->
        null
    }.getOrNull()
}

/**
 * Uses the same hundredths input and computes C × 1.8 + 32. For example, 3150 becomes 31.5 × 1.8 +
 * 32 = 88.7, which is rounded through "88.70" and returned as "88.7 ºF"; the result is null if
 * formatting or parsing throws.
 */
internal fun convertToFahrenheitDegrees(
    temperature: Int,
): String? {
    // Because the division happens before the scaling, an input of 0 gives 0 × 1.8 + 32 = 32.0,
    // which is what a missing temperature turns into further down.
    val temperatureF = (temperature.toFloat() / 100 * 1.8f) + 32
    return runCatching {
        val temperatureRounded = format("%.2f", temperatureF)?.toFloat()
        "$temperatureRounded ºF"
    }.onFailure { _ ->
        null
    }.getOrNull()
}

/**
 * Card layout with no outer padding. It lists state of charge, charging, cycle count, temperature,
 * health and last update. onClick receives the localized key text and the displayed value, so
 * callers see exactly the strings on screen.
 */
@Composable
internal fun BatteryInfoIOS(
    batteryInfo: DeviceBatteryStatusInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    allowClickOnValue: Boolean = true,
    status: TestStatus? = TestStatus.SUCCESS,
    onClick: ((key: String, value: String) -> Unit)? = null,
) {
    // The state is remembered across recompositions of this card and starts as false. With false
    // the temperature row calls the Fahrenheit converter, so Fahrenheit is shown first and the
    // first toggle switches to Celsius.
    val showFahrenheitDegrees = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            CardUIHeader(
                "icons/battery.svg",
                stringResource(MR.strings.checkins_device_battery_info),
            )
        }

        // LOADING and ERROR replace every value row. Any other status, including null and the
        // default SUCCESS, falls into the else branch and shows the values.
        when (status) {
            TestStatus.LOADING -> LoadingComposableUI()
            TestStatus.ERROR -> Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(MR.strings.checkins_device_error),
                    color = Color.Red,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    lineHeight = 8.sp,
                    letterSpacing = 0.4.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }

            else -> {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // hasBattery must be exactly true; both false and null give "N/A". With a
                    // battery, a level of 80 shows as "80 %" and a null level shows as "-".
                    HorizontalKey(
                        stringResource(MR.strings.checkins_device_battery_state_charge),
                        if (deviceCapabilitiesInfo.hasBattery == true) {
                            if (batteryInfo.batteryLevel != null) "${batteryInfo.batteryLevel} %" else "-"
                        } else "N/A",
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) { key, value ->
                            onClick(key, value)
                        } else null,
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    HorizontalKey(
                        stringResource(MR.strings.checkins_device_battery_charging),
                        if (deviceCapabilitiesInfo.hasBattery == true) {
                            // chargeMode is a nullable Boolean, so null is shown as "-",
                            // separately from the yes and no strings.
                            when (batteryInfo.chargeMode) {
                                true -> MR.strings.checkins_device_yes.localized()
                                false -> MR.strings.checkins_device_no.localized()
                                else -> "-"
                            }
                        } else "N/A",
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) { key, value ->
                            onClick(key, value)
                        } else null,
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    HorizontalKey(
                        stringResource(MR.strings.checkins_device_battery_cycle),
                        if (deviceCapabilitiesInfo.hasBattery == true) {
                            // The cycle count is shown as a plain number with no unit, and null
                            // gives "-".
                            batteryInfo.chargeTimes?.toString() ?: "-"
                        } else "N/A",
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) { key, value ->
                            onClick(key, value)
                        } else null,
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // This row does not check hasBattery. A null temperature is replaced by 0, so
                    // it shows as "32.0 ºF", or as "0.0 ºC" after a toggle. If a converter returns
                    // null, HorizontalKey shows "-".
                    HorizontalKey(
                        stringResource(MR.strings.checkins_device_battery_temperature),
                        if (showFahrenheitDegrees.value) convertToCelsiusDegrees(batteryInfo.temperature ?: 0)
                        else convertToFahrenheitDegrees(batteryInfo.temperature ?: 0),
                        allowClickOnValue = allowClickOnValue,
                        onClick = { key, value ->
                            // Tapping the value switches the temperature unit
                            if (allowClickOnValue) {
                                // The click handler here is never null, so the key is always
                                // underlined and clickable, even when the caller gives no handler.
                                // The unit flips only when allowClickOnValue is true, and the flip
                                // happens before the caller's handler runs. When allowClickOnValue
                                // is false, only the key can be clicked, and that click forwards
                                // without flipping.
                                showFahrenheitDegrees.value = showFahrenheitDegrees.value.not()
                            }
                            onClick?.invoke(key, value)
                        },
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Health uses the same rules as the charge row: "N/A" without a battery, "-"
                    // for null, otherwise the number followed by " %".
                    HorizontalKey(
                        stringResource(MR.strings.checkins_device_battery_battery_health),
                        if (deviceCapabilitiesInfo.hasBattery == true) {
                            if (batteryInfo.batteryHealth != null) "${batteryInfo.batteryHealth} %" else "-"
                        } else "N/A",
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) { key, value ->
                            onClick(key, value)
                        } else null,
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // No handler is passed, so this row is plain text that cannot be clicked. A
                    // null lastUpdated shows as "-".
                    HorizontalKey(
                        stringResource(MR.strings.last_update),
                        batteryInfo.lastUpdated ?: "-"
                    )
                }
            }
        }
    }
}

// Battery section of the iOS diagnostics: a header, then a loading indicator,
// an error message or the battery values, depending on the test status.
@Composable
fun BatteryInfoIOSDiagnostics(batteryInfo: DeviceBatteryStatusInfo, deviceCapabilitiesInfo: DeviceCapabilitiesInfo, allowClickOnValue: Boolean = true, status: TestStatus? = TestStatus.SUCCESS, onClick: ((String, String) -> Unit)? = null) {
    // The `by` delegate reads and writes the remembered state directly. It starts as false, which
    // again means Fahrenheit is shown first.
    var showFahrenheitDegrees by remember { mutableStateOf(false) }
    // Unlike BatteryInfoIOS, the column adds 16dp of vertical padding and each row adds 24dp of
    // horizontal padding. This layout has no last-update row.
    Column(modifier = Modifier.fillMaxSize().padding(vertical = 16.dp),
        verticalArrangement = Arrangement.SpaceBetween) {
        Row(modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 24.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            CardUIHeader("icons/battery.svg", stringResource(MR.strings.checkins_device_battery_info))
        }
        // The status dispatch is the same as in BatteryInfoIOS: only LOADING and ERROR hide the
        // values, and null shows them.
        when (status) {
            TestStatus.LOADING -> {
                LoadingComposableUI()
            }
            TestStatus.ERROR -> {
                Row(modifier = Modifier.fillMaxSize().padding(24.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically) {
                    Text(text = stringResource(MR.strings.checkins_device_error),
                        color = Color.Red, fontSize = 14.sp, fontWeight = FontWeight.W400,
                        fontFamily = Roboto.regular, letterSpacing = 0.4.sp, lineHeight = 8.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
            }
            else -> {
                // Only the first value row gets the 16dp top gap that separates it from the
                // header; later rows sit directly below one another.
                Row(modifier = Modifier.fillMaxWidth()
                    .padding(start = 24.dp, top = 16.dp, end = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    // The display rules match BatteryInfoIOS: "N/A" unless hasBattery is true, "-"
                    // for a null level, otherwise "<level> %".
                    HorizontalKey(key = stringResource(MR.strings.checkins_device_battery_state_charge),
                        value = if (deviceCapabilitiesInfo.hasBattery == true) {
                            if (batteryInfo.batteryLevel != null) "${batteryInfo.batteryLevel} %" else "-"
                        } else "N/A", allowClickOnValue = allowClickOnValue, onClick = if (onClick != null) {
                            { k, v -> onClick(k, v) }
                        } else null)
                }
                Row(modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    HorizontalKey(key = stringResource(MR.strings.checkins_device_battery_charging),
                        value = if (deviceCapabilitiesInfo.hasBattery == true) {
                            // A null chargeMode gives "-", while true and false map to the
                            // localized yes and no strings.
                            when (batteryInfo.chargeMode) {
                                true -> MR.strings.checkins_device_yes.localized()
                                false -> MR.strings.checkins_device_no.localized()
                                else -> "-"
                            }
                        } else "N/A", allowClickOnValue = allowClickOnValue, onClick = if (onClick != null) {
                            { k, v -> onClick(k, v) }
                        } else null)
                }
                Row(modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    HorizontalKey(key = stringResource(MR.strings.checkins_device_battery_cycle),
                        value = if (deviceCapabilitiesInfo.hasBattery == true) {
                            // The cycle count appears only when the device reports a battery and
                            // the count is non-null.
                            batteryInfo.chargeTimes?.toString() ?: "-"
                        } else "N/A", allowClickOnValue = allowClickOnValue, onClick = if (onClick != null) {
                            { k, v -> onClick(k, v) }
                        } else null)
                }
                Row(modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    // The order here differs from BatteryInfoIOS. The caller's handler is called
                    // only when allowClickOnValue is true, and it runs before the flip. The unit
                    // flips on every click, so clicking the key toggles it even when values are
                    // not clickable. A null temperature still becomes 0, so the row shows "32.0
                    // ºF".
                    HorizontalKey(key = stringResource(MR.strings.checkins_device_battery_temperature),
                        value = if (showFahrenheitDegrees) convertToCelsiusDegrees(batteryInfo.temperature ?:
                        0) else convertToFahrenheitDegrees(batteryInfo.temperature ?: 0), allowClickOnValue = allowClickOnValue, onClick = { k, v ->
                            // Clicking the temperature switches the displayed unit
                            if (allowClickOnValue) {
                                onClick?.invoke(k, v)
                            }
                            showFahrenheitDegrees = !showFahrenheitDegrees
                        })
                }
                Row(modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) { HorizontalKey(key = stringResource(MR.strings.checkins_device_battery_battery_health),
                    value = if (deviceCapabilitiesInfo.hasBattery == true) {
                        // Health is shown as a percentage, with the same "N/A" and "-" fallbacks
                        // as the charge row.
                        if (batteryInfo.batteryHealth != null) "${batteryInfo.batteryHealth} %" else "-"
                    } else "N/A", allowClickOnValue = allowClickOnValue, onClick = if (onClick != null) {
                        { k, v -> onClick(k, v) }
                    } else null)
                }
            }
        }
    }
}

/**
 * Draws a key on the left and a value on the right, with SpaceBetween pushing them apart. With a
 * handler, the key is underlined, shows a hand cursor, changes colour on hover and reports (key,
 * value) on click. The value is clickable only when allowClickOnValue is also true. A null value
 * is both shown and reported as "-".
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun HorizontalKey(
    key: String,
    value: String?,
    tooltipInfo: String = "",
    allowClickOnValue: Boolean = true,
    onClick: ((String, String) -> Unit)? = null,
    valueColor: Color = Color(0xFF303030)
) {
    // The hover state is set only by the key's pointer handlers. Those handlers exist only when
    // onClick is non-null, so without a handler the key always keeps its default colour.
    val focused = remember { mutableStateOf(false) }
    // This is a separate hover flag for the information icon, so hovering the key never opens the
    // tooltip and hovering the icon never recolours the key.
    val tooltipFocused = remember { mutableStateOf(false) }
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Column {
            Text(
                text = key,
                modifier = if (onClick != null) {
                    Modifier
                        .clickable { onClick(key, value ?: "-") }
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) { focused.value = true }
                        .onPointerEvent(PointerEventType.Exit) { focused.value = false }
                } else {
                    Modifier
                },
                color = if (focused.value) Color(0xFF626FF5) else Color(0xFF303030),
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                letterSpacing = 0.4.sp,
                textDecoration = if (onClick != null) TextDecoration.Underline else TextDecoration.None,
                textAlign = TextAlign.Left,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The value and the optional icon share an inner Row, which keeps the icon directly after
        // the value on the right side.
        Row {
            Text(
                text = value ?: "-",
                modifier = if (allowClickOnValue && onClick != null) {
                    Modifier
                        .clickable { onClick(key, value ?: "-") }
                        .pointerHoverIcon(PointerIcon.Hand)
                } else {
                    Modifier
                },
                color = valueColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                textAlign = TextAlign.Left,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The icon and tooltip are composed only for non-empty tooltipInfo. Callers that leave
            // the default get just the value.
            if (tooltipInfo.isNotEmpty()) {
                Icon(
                    painter = svgResource("icons/information.svg"),
                    contentDescription = "",
                    modifier = Modifier
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) { tooltipFocused.value = true }
                        .onPointerEvent(PointerEventType.Exit) { tooltipFocused.value = false }
                        .padding(start = 2.dp, end = 2.dp)
                        .size(16.dp),
                    tint = Color(0xFFF7B306)
                )
                // The tooltip exists only while the pointer is over the icon. It is removed on the
                // Exit event, when tooltipFocused goes back to false.
                if (tooltipFocused.value) {
                    TooltipComposable(tooltipInfo, 132.dp, 8, TextAlign.Center, true)
                }
            }
        }
    }
}

// Small helpers used by the battery info views: the row click forwarders, the temperature
// unit toggle, and the pointer focus handlers for the key views.

// Passes a row click on to the caller's handler.
private fun forwardClick(onClick: (String, String) -> Unit, key: String, value: String) {
    // The handler receives key and value unchanged, in the same order that HorizontalKey reports
    // them.
    onClick(key, value)
}

// Switches between Celsius and Fahrenheit when values are clickable, then passes the click on
// if a handler is set.
private fun onTemperatureClick(
    allowClickOnValue: Boolean,
    onClick: ((String, String) -> Unit)?,
    showFahrenheitDegrees: MutableState<Boolean>,
    key: String,
    value: String
) {
    if (allowClickOnValue) {
        // The order of steps is the same as in the temperature row of BatteryInfoIOS. The unit
        // flips first and only when values are clickable, and the handler below runs in either
        // case.
        showFahrenheitDegrees.value = !showFahrenheitDegrees.value
    }
    // Because the call is null-safe, a missing handler still lets the toggle above take effect.
    onClick?.invoke(key, value)
}

// Marks the key row, or its tooltip, as hovered when the pointer enters it.
private fun AwaitPointerEventScope.onFocusEnter(focused: MutableState<Boolean>, event: PointerEvent) {
    // Writing the MutableState causes any composable that reads it, such as the key colour or the
    // tooltip condition, to recompose.
    focused.value = true
}

// Clears the hover mark when the pointer leaves the key row or its tooltip.
private fun AwaitPointerEventScope.onFocusExit(focused: MutableState<Boolean>, event: PointerEvent) {
    // Setting the flag back to false returns the key to its default colour, or removes the
    // tooltip, on the next recomposition.
    focused.value = false
}
