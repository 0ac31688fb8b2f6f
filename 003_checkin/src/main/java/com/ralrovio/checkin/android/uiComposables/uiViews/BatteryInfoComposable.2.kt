package com.ralrovio.checkin.android.uiComposables.uiViews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.localization.MR
import com.ralrovio.androiddevicetester.AndroidBatteryHealth
import com.ralrovio.checkin.base.uiControls.CardUIHeader
import com.ralrovio.iosdevicetester.AndroidChargeStatus
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun BatteryInfoAndroidDiagnostics(
    batteryInfo: DeviceBatteryStatusInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    allowClickOnValue: Boolean = true,
    onClick:  ((_title : String, _value: String) -> Unit)? = null
){

    // The unit toggle starts false and survives recomposition. It resets when this composable
    // leaves the composition.
    val showFahrenheitDegrees = remember { mutableStateOf(false) }

    // hasBattery is compared with true, so a null capability counts as no battery and shows the
    // localized N/A. A battery with no reported level shows "-". For example, level 85 gives "85
    // %".
    val batteryPercentage =
        if (deviceCapabilitiesInfo.hasBattery == true) batteryInfo?.batteryLevel?.let{ it.toString() + " %" } ?: "-"
        else MR.strings.na.localized()

    // This is true only when the status maps to CHARGING. Without a battery it is always false.
    val isDeviceCharging =
        if (deviceCapabilitiesInfo.hasBattery == true) AndroidChargeStatus.fromInt(
            batteryInfo.status
        ) == AndroidChargeStatus.CHARGING
        else false

    // The same rules apply here: N/A without a battery, "-" when chargeTimes is null, otherwise
    // the value with an " mA" suffix.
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
            // The N/A check must come first, because isDeviceCharging is false both with no
            // battery and with a battery that is not charging.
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
            // The handler is remembered against allowClickOnValue and onClick, so it is rebuilt
            // when either changes. A missing temperature is formatted as 0 rather than as "-".
            HorizontalKey(
                key = stringResource(MR.strings.checkins_device_battery_temperature),
                value =
                    if (showFahrenheitDegrees.value) convertToCelsiusDegrees(batteryInfo?.temperature ?: 0)
                    else convertToFahrenheitDegrees(batteryInfo?.temperature ?: 0),
                allowClickOnValue = allowClickOnValue,
                onClick =  remember(allowClickOnValue, onClick) lambda@{ _title: String, _value: String ->
                    when {
                        // When value clicks are allowed, a tap only flips the temperature unit
                        // flag and the caller's onClick is not called. onClick is forwarded only
                        // when clicks are disallowed and a handler was given; otherwise the tap is
                        // ignored.
                        allowClickOnValue -> showFahrenheitDegrees.value = !showFahrenheitDegrees.value
                        onClick != null -> onClick(_title, _value)
                        else -> return@lambda
                    }
                }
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
            // A null hasBattery shows N/A, and a null health code shows "-". Otherwise the enum
            // name is shown with underscores turned into spaces.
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
