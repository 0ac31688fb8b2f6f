/*
 * Renders a device's battery status as label/value rows in Compose, in a card layout and in a
 * padded diagnostics layout. Both read a DeviceBatteryStatusInfo and gate most rows on
 * DeviceCapabilitiesInfo.hasBattery: when it is not true they show the localized n/a text, and
 * when a reading is null they show "-". Every row is drawn by HorizontalKey, which can make the
 * label, and optionally the value, clickable and pass (key, value) to the caller's onClick. The
 * temperature row also flips a remembered flag that picks between the Celsius and Fahrenheit
 * strings built by the two top-level converters.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.localization.MR
import com.ralrovio.androiddevicetester.AndroidBatteryHealth
import com.ralrovio.checkin.base.uiControls.CardUIHeader
import com.ralrovio.iosdevicetester.AndroidChargeStatus
import com.ralrovio.iosdevicetester.format
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.clickable
import androidx.compose.material.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

/**
 * The input is divided by 10 as a Float, so 253 becomes 25.3. It is formatted to two decimals
 * ("25.30") and parsed back to Float, which drops the trailing zero, giving "25.3 ºC". A null
 * reading passed in as 0 gives "0.0 ºC".
 */
fun convertToCelsiusDegrees(temperature:Int): String?{
    val temperatureValue = temperature / 10f
    return try {
        // Any Throwable from formatting, or from toFloat when the formatted text does not parse as
        // a Float, makes the function return null rather than throw into the composable.
        val formattedNumber = format("%.2f", temperatureValue)
        "${formattedNumber?.toFloat()} ºC"
    } catch (error: Throwable){
        null
    }
}

/**
 * The same tenths input is converted to Fahrenheit before formatting: 253 gives 25.3 × 1.8 + 32 =
 * 77.54 and so "77.54 ºF", and 0 gives "32.0 ºF". The float division comes first, so odd tenths
 * are not truncated.
 */
fun convertToFahrenheitDegrees(temperature:Int): String?{
    val temperatureValue = (temperature / 10f) * 1.8f + 32f
    return try {
        val formattedNumber = format("%.2f", temperatureValue)
        "${formattedNumber?.toFloat()} ºF"
    } catch (error: Throwable){
        null
    }
}

/**
 * Card layout: a header and then six key/value rows spaced with SpaceBetween. Every row except
 * Last Updated forwards allowClickOnValue and onClick to HorizontalKey. Last Updated passes
 * neither, so its label and value are never clickable.
 */
@Composable
fun BatteryInfoAndroid(batteryInfo: DeviceBatteryStatusInfo, deviceCapabilitiesInfo: DeviceCapabilitiesInfo, allowClickOnValue: Boolean = true, onClick: ((key: String, value: String) -> Unit)? = null){
    // Remembered for this composition, so the chosen unit survives recomposition but resets when
    // the composable leaves the tree. While it is false, the Fahrenheit string is shown, and each
    // click on the temperature row flips it.
    var showFahrenheitDegrees by remember {mutableStateOf(false)}
    // A null hasBattery counts as no battery, so unknown capabilities show the n/a text in every
    // gated row.
    val hasBattery = deviceCapabilitiesInfo.hasBattery == true

    Column (
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ){
        //Header
        Row(Modifier.fillMaxWidth(),
            horizontalArrangement =  Arrangement.Start,
            verticalAlignment =  Alignment.Top) {
            CardUIHeader("icons/battery.svg", stringResource(MR.strings.checkins_review_battery_info))
        }

        //Battery level percentage
        Row(Modifier.fillMaxWidth().padding(top=16.dp),
            horizontalArrangement =  Arrangement.Start,
            verticalAlignment =  Alignment.Top) {
            // A level of 80 is shown as "80 %", and a null level as "-".
            HorizontalKey(key = stringResource(MR.strings.checkins_device_battery_state_charge),
                value = if(hasBattery) batteryInfo.batteryLevel?.let { "$it %" } ?: "-" else MR.strings.na.localized(),
                allowClickOnValue = allowClickOnValue,
                onClick = onClick
            )
        }

        //Is Charging
        Row(Modifier.fillMaxWidth().padding(top=8.dp),
            horizontalArrangement =  Arrangement.Start,
            verticalAlignment =  Alignment.Top) {
            // Only a CHARGING result from fromInt reads as true. Any other result shows the false
            // text.
            HorizontalKey(key = stringResource(MR.strings.checkins_device_battery_charging),
                value = if(hasBattery) { if(AndroidChargeStatus.fromInt(batteryInfo.status) == AndroidChargeStatus.CHARGING) MR.strings.diagnostic_testing_true.localized() else MR.strings.diagnostic_testing_false.localized()} else MR.strings.na.localized(),
                allowClickOnValue = allowClickOnValue,
                onClick = onClick
            )
        }

        //Current mA
        Row(Modifier.fillMaxWidth().padding(top=8.dp),
            horizontalArrangement =  Arrangement.Start,
            verticalAlignment =  Alignment.Top) {
            // The current row shows the chargeTimes field with an " mA" suffix. A null value shows
            // "-".
            HorizontalKey(key = stringResource(MR.strings.current),
                value = if(hasBattery) batteryInfo.chargeTimes?.let { "$it mA"} ?: "-" else MR.strings.na.localized(),
                allowClickOnValue = allowClickOnValue,
                onClick = onClick
            )
        }

        //Temperature
        Row(Modifier.fillMaxWidth().padding(top=8.dp),
            horizontalArrangement =  Arrangement.Start,
            verticalAlignment =  Alignment.Top) {
            // This row is not gated on hasBattery, and a null temperature is treated as 0.
            val temperature = batteryInfo.temperature ?: 0

            // The handler is never null here, so HorizontalKey always underlines the label and
            // makes it clickable. Each click flips the unit. The caller's onClick runs only when
            // allowClickOnValue is true, and it receives the unit string as displayed.
            HorizontalKey(key = stringResource(MR.strings.checkins_device_battery_temperature),
                value = if(showFahrenheitDegrees) convertToCelsiusDegrees(temperature = temperature) else convertToFahrenheitDegrees(temperature = temperature),
                allowClickOnValue = allowClickOnValue,
                // Clicking the value switches the temperature unit
                onClick = { key, value ->
                    showFahrenheitDegrees = !showFahrenheitDegrees
                    if (allowClickOnValue) onClick?.invoke(key, value)
                }
            )
        }

        //Battery Health
        Row(Modifier.fillMaxWidth().padding(top=8.dp),
            horizontalArrangement =  Arrangement.Start,
            verticalAlignment =  Alignment.Top) {

            // Copied into a local so that the null check and the fromInt call use one read, and
            // the value smart-casts to non-null.
            val batteryHealthValue = batteryInfo.batteryHealth

            // Underscores in the enum name become spaces. If fromInt returns null the value is
            // null, and HorizontalKey then shows "-".
            HorizontalKey(key = stringResource(MR.strings.checkins_device_manual_battery_health),
                value = if(hasBattery) { if(batteryHealthValue == null) "-" else AndroidBatteryHealth.fromInt(batteryHealthValue)?.toString()?.replace("_", " ")} else MR.strings.na.localized(),
                allowClickOnValue = allowClickOnValue,
                onClick = onClick
            )
        }

        //Last Updated
        Row(Modifier.fillMaxWidth().padding(top=8.dp),
            horizontalArrangement =  Arrangement.Start,
            verticalAlignment =  Alignment.Top) {

            // lastUpdated is shown exactly as stored, and it is shown whether or not the device
            // has a battery.
            HorizontalKey(key = stringResource(MR.strings.last_update),
                value = batteryInfo.lastUpdated ?: "-"
            )
        }
    }
}

/**
 * Diagnostics layout: the same rows as BatteryInfoAndroid without Last Updated, with 24dp side
 * padding. The gated texts are computed once before layout. Its temperature click handling differs
 * from the card view.
 */
@Composable
fun BatteryInfoAndroidDiagnostics(
    batteryInfo: DeviceBatteryStatusInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    allowClickOnValue: Boolean = true,
    onClick:  ((_title : String, _value: String) -> Unit)? = null
){

    // Kept as a MutableState object rather than a delegated var, so the remembered click lambda
    // below reads and writes the live value.
    val showFahrenheitDegrees = remember { mutableStateOf(false) }

    val batteryPercentage =
        if (deviceCapabilitiesInfo.hasBattery == true) batteryInfo?.batteryLevel?.let{ it.toString() + " %" } ?: "-"
        else MR.strings.na.localized()

    // Without a battery this is false. The charging row checks hasBattery first and shows n/a, so
    // this false is not what appears.
    val isDeviceCharging =
        if (deviceCapabilitiesInfo.hasBattery == true) AndroidChargeStatus.fromInt(
            batteryInfo.status
        ) == AndroidChargeStatus.CHARGING
        else false

    val batteryCurrent =
        if (deviceCapabilitiesInfo.hasBattery == true) batteryInfo?.chargeTimes?.let{ it.toString() + " mA" } ?: "-"
        else MR.strings.na.localized()

    Column(
        modifier = Modifier.fillMaxSize().padding(top=16.dp, bottom=16.dp),
        verticalArrangement   = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ){

        Row(
            modifier = Modifier.fillMaxWidth().padding(start=24.dp, end=24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            CardUIHeader("icons/battery.svg", stringResource(MR.strings.checkins_review_battery_info))
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // Field - Battery Percentage
        ///////////////////////////////////////////////////////////////////////////////////////
        Row(
            modifier = Modifier.fillMaxWidth().padding(start=24.dp, top=16.dp, end=24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            HorizontalKey(
                key = stringResource(MR.strings.checkins_device_battery_state_charge),
                value =  batteryPercentage,
                allowClickOnValue = allowClickOnValue,
                onClick = onClick
            )
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // Field - Is device charging
        ///////////////////////////////////////////////////////////////////////////////////////
        Row(
            modifier = Modifier.fillMaxWidth().padding(start=24.dp, end=24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            HorizontalKey(
                key = stringResource(MR.strings.checkins_device_battery_charging),
                value =  if (deviceCapabilitiesInfo.hasBattery != true) MR.strings.na.localized()
                    else if (isDeviceCharging) MR.strings.diagnostic_testing_true.localized() else MR.strings.diagnostic_testing_false.localized(),
                allowClickOnValue = allowClickOnValue,
                onClick = onClick
            )
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // Field - Battery Current
        ///////////////////////////////////////////////////////////////////////////////////////
        Row(
            modifier = Modifier.fillMaxWidth().padding(start=24.dp, end=24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            HorizontalKey(
                key = stringResource(MR.strings.current),
                value =  batteryCurrent,
                allowClickOnValue = allowClickOnValue,
                onClick = onClick
            )
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // Field - Battery Temperature
        ///////////////////////////////////////////////////////////////////////////////////////
        Row(
            modifier = Modifier.fillMaxWidth().padding(start=24.dp, end=24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            // Either unit string can be null if conversion throws, and HorizontalKey then shows
            // "-". A null temperature is shown as 0 and, unlike the other rows, the value ignores
            // hasBattery.
            HorizontalKey(
                key = stringResource(MR.strings.checkins_device_battery_temperature),
                value =
                    if (showFahrenheitDegrees.value) convertToCelsiusDegrees(batteryInfo?.temperature ?: 0)
                    else convertToFahrenheitDegrees(batteryInfo?.temperature ?: 0),
                allowClickOnValue = allowClickOnValue,
                onClick =  remember(allowClickOnValue, onClick) { lambda@{ _title: String, _value: String ->
                    when {
                        allowClickOnValue -> showFahrenheitDegrees.value = !showFahrenheitDegrees.value
                        onClick != null -> onClick(_title, _value)
                        else -> return@lambda
                    }
                } }
            )
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // Field - Battery Health
        ///////////////////////////////////////////////////////////////////////////////////////
        Row(
            modifier = Modifier.fillMaxWidth().padding(start=24.dp, end=24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            // Uses the same mapping as the card view: underscores become spaces, a null health
            // shows "-", and a null fromInt result also ends as "-" in HorizontalKey.
            HorizontalKey(
                key = stringResource(MR.strings.checkins_device_manual_battery_health),
                value =
                if (deviceCapabilitiesInfo.hasBattery == true)
                    if (batteryInfo.batteryHealth != null) AndroidBatteryHealth.fromInt(batteryInfo.batteryHealth!!)?.toString()?.replace("_", " ") else "-"
                else MR.strings.na.localized(),
                allowClickOnValue = allowClickOnValue,
                onClick = onClick
            )
        }
    }
}

// A row that shows a key label and its value. When onClick is set, the label is underlined,
// clickable and highlighted on hover; the value is clickable too if allowClickOnValue is set.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun HorizontalKey(key: String, value: String?, allowClickOnValue: Boolean = true, onClick: ((String, String) -> Unit)? = null) {
    // Hover state for the label. It changes only when onClick is set, because the Enter and Exit
    // handlers are attached only then. It switches the label between the accent color and gray.
    val isFocused: MutableState<Boolean> = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column() {
            // When onClick is set, the label gets a click handler, a hand cursor and hover
            // tracking. Otherwise it is plain text, but it always keeps the 1-line ellipsis limit.
            Text(
                modifier = if (onClick != null) Modifier.clickable {
                    // A null value is sent as "-" from a label click, while a click on the value
                    // sends an empty string instead.
                    onClick.invoke(key, value ?: "-")
                }.pointerHoverIcon(PointerIcon.Hand)
                    .onPointerEvent(PointerEventType.Enter) { isFocused.value = true }
                    .onPointerEvent(PointerEventType.Exit) { isFocused.value = false }
                else Modifier,
                text = key,
                fontSize = 12.sp,
                color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF646464),
                fontWeight = FontWeight.W400,
                fontFamily = com.ralrovio.checkin.base.util.Roboto.regular,
                letterSpacing = 0.4.sp,
                textDecoration = if (onClick != null) TextDecoration.Underline else TextDecoration.None,
                lineHeight = 8.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        Column() {
            // Only this exact literal is replaced by the badge. Any other value, including null,
            // is drawn as text.
            if (value == "Coming Soon") {
                comingSoonBadge()
            } else {
                // The value is clickable only when allowClickOnValue is true and onClick is set.
                // It gets the hand cursor but no hover color or underline.
                Text(
                    modifier = if (allowClickOnValue && onClick != null) Modifier.clickable {
                        onClick.invoke(key, value ?: "")
                    }.pointerHoverIcon(PointerIcon.Hand)
                    else Modifier,
                    text = value ?: "-",
                    fontSize = 12.sp,
                    color = Color(0xFF434343),
                    fontWeight = FontWeight.W400,
                    fontFamily = com.ralrovio.checkin.base.util.Roboto.regular,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

// Last top-level declarations of the file: a coming-soon badge composable, the click and
// toggle helpers used by the battery info views and the pointer handlers of HorizontalKey.
@Composable
private fun comingSoonBadge(){
    // Draws an 8dp rounded card with a 0.2dp gray border in the value column.
    val shape = RoundedCornerShape(8.dp)
    Card(
        shape = shape,
        border = BorderStroke(0.2.dp, Color(0xFF777777))) {}
}

/**
 * Shared click handler that invokes user onClick with given key/value.
 */
private fun batteryInfoAndroidClick1(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    // Calls onClick once with exactly the key and value it is given.
    onClick(key, value)
}

/**
 * Behaves like batteryInfoAndroidClick1: one call to onClick with the given key and value.
 */
private fun batteryInfoAndroidClick2(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

/**
 * Behaves like batteryInfoAndroidClick1: one call to onClick with the given key and value.
 */
private fun batteryInfoAndroidClick3(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

/**
 * Flips the flag only when allowClickOnValue is true, and then calls onClick whenever one is set.
 * A single call can therefore do both, unlike the remembered lambda in
 * BatteryInfoAndroidDiagnostics, which does one or the other.
 */
private fun batteryInfoAndroidClickToggle(
    allowClickOnValue: Boolean,
    onClick: ((key: String, value: String) -> Unit)?,
    showFahrenheitDegrees: MutableState<Boolean>,
    key: String,
    value: String,
) {
    if (allowClickOnValue) {
        showFahrenheitDegrees.batteryInfoAndroidFahrenheit = !showFahrenheitDegrees.batteryInfoAndroidFahrenheit
    }
    if (onClick != null) onClick(key, value)
}

/**
 * Behaves like batteryInfoAndroidClick1: one call to onClick with the given key and value.
 */
private fun batteryInfoAndroidClick5(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

/**
 * Handles Fahrenheit display toggle state.
 */
private var MutableState<Boolean>.batteryInfoAndroidFahrenheit: Boolean
    get() {
        // Reads straight from the state's value. Writes through the setter therefore notify
        // Compose the same way as a direct value assignment.
        return value
    }
    set(newValue) {
        value = newValue
    }

/**
 * Shared click handler that invokes user onClick with given key/value.
 */
private fun batteryInfoAndroidDiagnosticsClick1(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

/**
 * Behaves like batteryInfoAndroidDiagnosticsClick1: one call to onClick with the given key and
 * value.
 */
private fun batteryInfoAndroidDiagnosticsClick2(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

/**
 * Behaves like batteryInfoAndroidDiagnosticsClick1: one call to onClick with the given key and
 * value.
 */
private fun batteryInfoAndroidDiagnosticsClick3(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

/**
 * Follows the same order as batteryInfoAndroidClickToggle. It toggles through
 * batteryInfoAndroidDiagnosticsFahrenheit when allowClickOnValue is true, then forwards to onClick
 * if one is set.
 */
private fun batteryInfoAndroidDiagnosticsClickToggle(
    allowClickOnValue: Boolean,
    onClick: ((key: String, value: String) -> Unit)?,
    showFahrenheitDegrees: MutableState<Boolean>,
    key: String,
    value: String,
) {
    if (allowClickOnValue) {
        showFahrenheitDegrees.batteryInfoAndroidDiagnosticsFahrenheit =
            !showFahrenheitDegrees.batteryInfoAndroidDiagnosticsFahrenheit
    }
    if (onClick != null) onClick(key, value)
}

/**
 * Behaves like batteryInfoAndroidDiagnosticsClick1: one call to onClick with the given key and
 * value.
 */
private fun batteryInfoAndroidDiagnosticsClick5(
    onClick: ((String, String) -> Unit),
    key: String,
    value: String,
) {
    onClick(key, value)
}

/**
 * Handles Fahrenheit display toggle state.
 */
private var MutableState<Boolean>.batteryInfoAndroidDiagnosticsFahrenheit: Boolean
    get() {
        // Like batteryInfoAndroidFahrenheit, this is a plain pass-through to the state's value in
        // both directions.
        return value
    }
    set(newValue) {
        value = newValue
    }

/**
 * Sets the flag to true whatever the event holds; the event parameter is not read.
 */
private fun AwaitPointerEventScope.horizontalKeyPointerDown(
    focused: MutableState<Boolean>,
    event: PointerEvent,
) {
    focused.value = true
}

/**
 * Sets the flag to false whatever the event holds; the event parameter is not read.
 */
private fun AwaitPointerEventScope.horizontalKeyPointerUp(
    focused: MutableState<Boolean>,
    event: PointerEvent,
) {
    focused.value = false
}
