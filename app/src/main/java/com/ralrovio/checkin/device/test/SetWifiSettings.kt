/*
 * Submits Wi-Fi settings to onSetWifi, pairing the entered SSID and password with the current
 * device info converted by toIOSDataRepository.
 */
package com.ralrovio.checkin.device.test

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Save is sent as true whenever the state has wifiSettingsExist; for example, wifiSave false with
 * existing settings still sends true.
 */
@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun setWifiSettings(
    model: DeviceTestComponent.Model,
    wifiSsid: MutableState<String>,
    wifiPassword: MutableState<String>,
    wifiSave: MutableState<Boolean>,
    state: State<DeviceTestComponent.State>
) = model.onSetWifi(
    deviceBasicInfo = state.value.test.deviceBasicInfo.toIOSDataRepository(),
    ssid = wifiSsid.value,
    password = wifiPassword.value,
    save = wifiSave.value || state.value.wifiSettingsExist
)
