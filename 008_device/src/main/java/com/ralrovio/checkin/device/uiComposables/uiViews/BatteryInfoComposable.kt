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

internal fun convertToCelsiusDegrees(
    temperature: Int,
): String? {
    // The reading is in hundredths of a degree Celsius, so 3150 becomes 31.5.
    val temperatureC = temperature.toFloat() / 100
    return runCatching {
        // Rounding through "%.2f" and back to Float keeps at most two decimals and drops trailing
        // zeros, so 3150 gives "31.5 ºC". If the formatted text can't be parsed as a Float,
        // runCatching makes the function return null.
        val temperatureRounded = format("%.2f", temperatureC)?.toFloat()
        "$temperatureRounded ºC"
    }.onFailure { _ ->
        null
    }.getOrNull()
}

internal fun convertToFahrenheitDegrees(
    temperature: Int,
): String? {
    // The same hundredths input converted to Fahrenheit: 3150 gives 31.5 × 1.8 + 32 = 88.7.
    val temperatureF = (temperature.toFloat() / 100 * 1.8f) + 32
    return runCatching {
        // Rounded like the Celsius value, so 3150 gives "88.7 ºF", and a parse failure yields
        // null.
        val temperatureRounded = format("%.2f", temperatureF)?.toFloat()
        "$temperatureRounded ºF"
    }.onFailure { _ ->
        null
    }.getOrNull()
}

@Composable
internal fun BatteryInfoIOS(
    batteryInfo: DeviceBatteryStatusInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    allowClickOnValue: Boolean = true,
    status: TestStatus? = TestStatus.SUCCESS,
    onClick: ((key: String, value: String) -> Unit)? = null,
) {
    // Remembered so the unit choice survives recomposition. It is flipped only by tapping the
    // temperature value.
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

        // LOADING shows the spinner and ERROR a single red line. Any other status, including null,
        // shows the values; the default is SUCCESS.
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
                    // hasBattery must be exactly true. Null or false shows "N/A" on this row and
                    // on the charging, cycle and health rows, while "-" means a battery is present
                    // but the value was not reported.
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
                            // A null chargeMode is shown as "-" rather than yes or no.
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
                    // Unlike the other battery rows, this one ignores hasBattery. A missing
                    // temperature is formatted as 0, giving "0.0 ºC" or "32.0 ºF".
                    HorizontalKey(
                        stringResource(MR.strings.checkins_device_battery_temperature),
                        if (showFahrenheitDegrees.value) convertToCelsiusDegrees(batteryInfo.temperature ?: 0)
                        else convertToFahrenheitDegrees(batteryInfo.temperature ?: 0),
                        allowClickOnValue = allowClickOnValue,
                        onClick = { key, value ->
                            // Tapping the value switches the temperature unit
                            if (allowClickOnValue) {
                                // This handler is always passed, even without a caller callback,
                                // so the unit toggle works on its own when allowClickOnValue is
                                // set. The caller's onClick still runs after the toggle with the
                                // tapped key and value.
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
                    // The last-update row is shown whether or not the device has a battery, and it
                    // passes no click settings.
                    HorizontalKey(
                        stringResource(MR.strings.last_update),
                        batteryInfo.lastUpdated ?: "-"
                    )
                }
            }
        }
    }
}
