/*
 * Converts the current state's deviceBasicInfo with toIOSDataRepository and passes it to
 * onContinueWithoutWifi, reading the state snapshot only when called.
 */
package com.ralrovio.checkin.device.test

import androidx.compose.runtime.State

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun continueWithoutWifi(
    model: DeviceTestComponent.Model,
    state: State<DeviceTestComponent.State>
) = model.onContinueWithoutWifi(deviceBasicInfo = state.value.test.deviceBasicInfo.toIOSDataRepository())
