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

/**
 * Input is in tenths of a degree Celsius: 253 gives 25.3. Formatting to two decimals and parsing
 * back to Float drops trailing zeros, so "25.30" shows as 25.3. Any exception from formatting or
 * parsing yields null.
 */
fun convertToCelsiusDegrees(temperature:Int): String?{
    val temperatureValue = temperature / 10f
    return try {
        val formattedNumber = format("%.2f", temperatureValue)
        "${formattedNumber?.toFloat()} ºC"
    } catch (error: Throwable){
        null
    }
}

/**
 * Same tenths input, then F = C × 1.8 + 32: 253 gives 25.3 × 1.8 + 32 = 77.54.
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

@Composable
fun BatteryInfoAndroid(batteryInfo: DeviceBatteryStatusInfo, deviceCapabilitiesInfo: DeviceCapabilitiesInfo, allowClickOnValue: Boolean = true, onClick: ((key: String, value: String) -> Unit)? = null){
    // Starts in false on each new composition and survives recomposition.
    var showFahrenheitDegrees by remember {mutableStateOf(false)}
    // A null hasBattery counts as no battery, so these rows show the localized "na" text;
    // temperature and last update are shown either way.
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
            // Only the CHARGING status reads as true; every other status shows false.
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
            // A missing temperature is read as 0, so the row shows 0.0 ºC or 32.0 ºF rather than
            // "-".
            val temperature = batteryInfo.temperature ?: 0

            // Within this handler the unit toggles on every click regardless of allowClickOnValue;
            // only forwarding to the caller's onClick is gated by it.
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

            val batteryHealthValue = batteryInfo.batteryHealth

            // Underscores in the health name become spaces for display. If fromInt yields null,
            // the value passed on is null.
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

            HorizontalKey(key = stringResource(MR.strings.last_update),
                value = batteryInfo.lastUpdated ?: "-"
            )
        }
    }
}
