package com.ralrovio.checkin.device.uiComposables.uiViews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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

import dev.icerock.moko.resources.compose.stringResource

// Battery section of the iOS diagnostics: a header, then a loading indicator,
// an error message or the battery values, depending on the test status.
@Composable
fun BatteryInfoIOSDiagnostics(batteryInfo: DeviceBatteryStatusInfo, deviceCapabilitiesInfo: DeviceCapabilitiesInfo, allowClickOnValue: Boolean = true, status: TestStatus? = TestStatus.SUCCESS, onClick: ((String, String) -> Unit)? = null) {
    // This flag is kept with remember, so the chosen temperature unit survives recomposition but
    // starts over at false when this composable leaves the composition.
    var showFahrenheitDegrees by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxSize().padding(vertical = 16.dp),
        verticalArrangement = Arrangement.SpaceBetween) {
        Row(modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 24.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            CardUIHeader("icons/battery.svg", stringResource(MR.strings.checkins_device_battery_info))
        }
        // A null status, or any status other than LOADING and ERROR, falls through to the value
        // rows. With the default SUCCESS the values are shown.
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
                Row(modifier = Modifier.fillMaxWidth()
                    .padding(start = 24.dp, top = 16.dp, end = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    // Each value row shows "N/A" unless hasBattery is exactly true, so null counts
                    // as no battery. A battery value that is null shows "-".
                    HorizontalKey(title = stringResource(MR.strings.checkins_device_battery_state_charge),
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
                    HorizontalKey(title = stringResource(MR.strings.checkins_device_battery_charging),
                        value = if (deviceCapabilitiesInfo.hasBattery == true) {
                            // The nullable Boolean is read in three states: true, false, or "-"
                            // when unknown.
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
                    HorizontalKey(title = stringResource(MR.strings.checkins_device_battery_cycle),
                        value = if (deviceCapabilitiesInfo.hasBattery == true) {
                            batteryInfo.chargeTimes?.toString() ?: "-"
                        } else "N/A", allowClickOnValue = allowClickOnValue, onClick = if (onClick != null) {
                            { k, v -> onClick(k, v) }
                        } else null)
                }
                Row(modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    // Unlike the other rows, this one ignores hasBattery and always has a click
                    // handler. A missing temperature is converted as 0. The flag picks which
                    // conversion function runs, and each click flips it.
                    HorizontalKey(title = stringResource(MR.strings.checkins_device_battery_temperature),
                        value = if (showFahrenheitDegrees) convertToCelsiusDegrees(batteryInfo.temperature ?:
                        0) else convertToFahrenheitDegrees(batteryInfo.temperature ?: 0), allowClickOnValue = allowClickOnValue, onClick = { k, v ->
                            // Clicking the temperature switches the displayed unit
                            if (allowClickOnValue) {
                                // The caller's onClick is forwarded only when value clicks are
                                // allowed, but the unit toggle below runs on every click that
                                // reaches this handler.
                                onClick?.invoke(k, v)
                            }
                            showFahrenheitDegrees = !showFahrenheitDegrees
                        })
                }
                Row(modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) { HorizontalKey(title = stringResource(MR.strings.checkins_device_battery_battery_health),
                    value = if (deviceCapabilitiesInfo.hasBattery == true) {
                        // When set, health is shown with a percent sign, like the charge level.
                        // For example, 87 is shown as "87 %".
                        if (batteryInfo.batteryHealth != null) "${batteryInfo.batteryHealth} %" else "-"
                    } else "N/A", allowClickOnValue = allowClickOnValue, onClick = if (onClick != null) {
                        { k, v -> onClick(k, v) }
                    } else null)
                }
            }
        }
    }
}
