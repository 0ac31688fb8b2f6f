/*
 * Renders the Android device test screen from the component model. It observes the state, the live
 * external diagnostics and the battery poll, and lays them out in one scrolling column. Its
 * buttons only call model events: OK hides the reset confirmation and Cancel test calls onCancel.
 * Every change shown therefore comes back through the observed values.
 */
package com.ralrovio.checkin.android.test

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.android.uiComposables.uiViews.AccountLockAndroidDiagnostics
import com.ralrovio.checkin.android.uiComposables.uiViews.BatteryInfoAndroidDiagnostics
import com.ralrovio.checkin.android.uiComposables.uiViews.ExternalDiagnosticAndroidDiagnostics
import com.ralrovio.checkin.android.uiComposables.uiViews.InternalDiagnosticAndroidDiagnostics

/**
 * Screen of the component's own content: the child slot shows this.
 */
@Composable
fun DeviceTestAndroidContent(component: DeviceTestAndroidComponent) =
    DeviceTestAndroidComposable(component = component.model)

/**
 * Android device test screen: internal and live external diagnostics, account locks and battery of
 * the device under test, the factory-reset progress while it runs, and the confirmation shown
 * after a reset.
 */
@Composable
fun DeviceTestAndroidComposable(component: DeviceTestAndroidComponent.Model) {
    // Each subscription recomposes the screen when its value changes.
    val state by component.state.subscribeAsState()
    val externalDiagnostics by component.externalDiagnosticsState.subscribeAsState()
    val batteryUpdate by component.batteryUpdaterInfoState.subscribeAsState()
    // The battery poll replaces the battery read with the test once it has a reading.
    val battery = if (batteryUpdate.batteryLevel != null) batteryUpdate else state.test.deviceBatteryStatusInfo

    // Padding is applied inside the scroll, so it scrolls with the content instead of framing it.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        if (state.factoryResetInfoAlertVisible) {
            Text("Factory reset in progress…")
            // Progress is a percentage: the default 10 draws as 0.1 of the bar, and the 100 set on
            // a reset started or allowed message fills it.
            LinearProgressIndicator(progress = state.factoryResetProgress / 100f, modifier = Modifier.fillMaxWidth())
        }
        // Shown independently of the progress block, so both can appear at once.
        if (state.showDeviceConfirmationAlert) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("The device was reset.")
                OutlinedButton(onClick = { component.onHideDeviceConfirmationAlert() }) { Text("OK") }
            }
        }
        InternalDiagnosticAndroidDiagnostics(
            internalDiagnostic = state.test.deviceInternalDiagnosticsInfo,
            deviceCapabilitiesInfo = state.test.deviceCapabilitiesInfo
        )
        // Fed from the live external diagnostics value rather than state.test, so results update
        // while the test runs.
        ExternalDiagnosticAndroidDiagnostics(
            externalDiagnostic = externalDiagnostics,
            deviceCapabilitiesInfo = state.test.deviceCapabilitiesInfo,
            showTooltips = true,
            showInstruction = true
        )
        // Two columns of weight 1 each split the row into equal halves.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(modifier = Modifier.weight(1f)) {
                AccountLockAndroidDiagnostics(accountLock = state.test.deviceAccountLocksInfo)
            }
            Column(modifier = Modifier.weight(1f)) {
                BatteryInfoAndroidDiagnostics(batteryInfo = battery, deviceCapabilitiesInfo = state.test.deviceCapabilitiesInfo)
            }
        }
        OutlinedButton(onClick = { component.onCancel() }) { Text("Cancel test") }
    }
}
