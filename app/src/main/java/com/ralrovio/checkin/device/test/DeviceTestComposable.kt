/*
 * Renders the device-test screen from a DeviceTestComponent model by subscribing to three
 * observable values: the main state, the per-test status and the battery poll. It recomposes
 * whenever any of them changes. The progress bars, diagnostic panels and action buttons all read
 * from these snapshots, and taps call back into the model. Suspending calls run in a coroutine
 * scope tied to this composition. When the state asks for Wi-Fi input, a dialog keeps its own
 * field values and hands them, with the raw state holder, to continueWithoutWifi or
 * setWifiSettings.
 */
package com.ralrovio.checkin.device.test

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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.device.uiComposables.uiViews.AccountLockIOSDIagnostics
import com.ralrovio.checkin.device.uiComposables.uiViews.BatteryInfoIOSDiagnostics
import com.ralrovio.checkin.device.uiComposables.uiViews.InternalDiagnosticDiagnostics
import kotlinx.coroutines.launch
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.uiControls.AlertContentComposable
import com.ralrovio.checkin.base.uiControls.WifiPasswordInput
import com.ralrovio.checkin.base.uiControls.WifiSaveCheck
import com.ralrovio.checkin.base.uiControls.WifiSsidInput
import dev.icerock.moko.resources.compose.stringResource

/**
 * Screen of the component's own content: the child slot shows this.
 */
@Composable
fun DeviceTestContent(component: DeviceTestComponent) = DeviceTestComposable(component = component.model)

/**
 * iOS device test screen: internal diagnostics, account locks and the polled battery of the device
 * under test, the activation / erase progress while one runs, and the device actions.
 */
@Composable
fun DeviceTestComposable(component: DeviceTestComponent.Model) {
    // The holder is kept as well as its delegated value because the Wi-Fi dialog callbacks pass it
    // on; a State holder read when a helper runs gives the state at that moment, not the value
    // captured at this composition.
    val stateHolder = component.state.subscribeAsState()
    val state by stateHolder
    val testStatus by component.testStatusState.subscribeAsState()
    val batteryUpdate by component.batteryUpdaterInfoState.subscribeAsState()
    // This scope is cancelled when the composable leaves the composition, so a launched
    // onActivate, onRestart or onShutdown coroutine is cancelled if the screen goes away mid-call.
    val coroutineScope = rememberCoroutineScope()
    // The battery poll replaces the battery read with the test once it has a reading.
    val battery = if (batteryUpdate.batteryLevel != null) batteryUpdate else state.test.deviceBatteryStatusInfo

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The two alert checks are independent, so if both flags are set both labelled bars show,
        // stacked in this order.
        if (state.showActivationAlert) {
            Text("Activating device…")
            // Progress is divided by 100 to fit the indicator's 0 to 1 range, for example a
            // setupProgress of 45 draws a bar 0.45 full.
            LinearProgressIndicator(progress = state.setupProgress / 100f, modifier = Modifier.fillMaxWidth())
        }
        if (state.showFactoryResetAlert) {
            Text("Erasing device…")
            LinearProgressIndicator(progress = state.eraseProgress / 100f, modifier = Modifier.fillMaxWidth())
        }
        // The pass or fail status comes from testStatus, a separate subscription, so it can change
        // without the diagnostics data in state changing.
        InternalDiagnosticDiagnostics(
            internalDiagnostic = state.test.deviceInternalDiagnosticsInfo,
            deviceCapabilitiesInfo = state.test.deviceCapabilitiesInfo,
            status = testStatus.osVisualTestId
        )
        // Both halves take weight 1f, so the account-lock and battery panels split the row's width
        // equally.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(modifier = Modifier.weight(1f)) {
                AccountLockIOSDIagnostics(
                    accountLock = state.test.deviceAccountLocksInfo,
                    status = testStatus.accountLocks,
                    mdmRequiresActivation = state.mdmRequiresActivation,
                    passcodeRequiresDeviceLocked = state.passcodeRequiresDeviceLocked
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                // The battery value here is the one chosen above, so the panel switches from the
                // test's reading to the poll's as soon as the poll reports a level.
                BatteryInfoIOSDiagnostics(
                    batteryInfo = battery,
                    deviceCapabilitiesInfo = state.test.deviceCapabilitiesInfo,
                    status = testStatus.batteryStatus
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(onClick = { coroutineScope.launch { component.onActivate() } }) { Text("Activate") }
            OutlinedButton(onClick = { coroutineScope.launch { component.onRestart() } }) { Text("Restart") }
            OutlinedButton(onClick = { coroutineScope.launch { component.onShutdown() } }) { Text("Shut down") }
            // onCancel is called directly on the click rather than launched, so it runs
            // synchronously and cannot be a suspending call.
            OutlinedButton(onClick = { component.onCancel() }) { Text("Cancel test") }
        }
    }
    // Activation asks for the shop's Wi-Fi first when none is saved: Save activates with it,
    // Cancel activates without it.
    if (state.showInputWifi) {
        // remember has no keys, so these fields are seeded from state only when the dialog enters
        // composition; later state changes do not overwrite what was typed. Hiding and reshowing
        // the dialog drops and reseeds them.
        val wifiSsid = remember { mutableStateOf(state.wifiSsid) }
        val wifiPassword = remember { mutableStateOf(state.wifiPassword) }
        // The save choice starts unchecked each time the dialog appears and changes only through
        // WifiSaveCheck.
        val wifiSave = remember { mutableStateOf(false) }
        // Save is enabled only while both fields are non-empty; for example, an SSID with a blank
        // password keeps Continue disabled, while Cancel stays available.
        AlertContentComposable(
            iconPath = "images/wifi.png",
            title = stringResource(AR.strings.skip_wifi_connection_set_up),
            description = stringResource(AR.strings.please_provide_your_wifi_network_information),
            skipText = stringResource(MR.strings.cancel),
            onSkip = { coroutineScope.launch { continueWithoutWifi(component, stateHolder) } },
            continueText = stringResource(MR.strings.save),
            onContinue = { coroutineScope.launch { setWifiSettings(component, wifiSsid, wifiPassword, wifiSave, stateHolder) } },
            allowContinue = wifiSsid.value.isNotEmpty() && wifiPassword.value.isNotEmpty(),
            showSkip = true,
            maxWidth = 505.dp,
            maxHeight = 520.dp,
            topPadding = 40.dp,
            spaceBetweenIconAndTitle = 24.dp,
            spaceBetweenTitleAndTopButtons = 24.dp,
            spaceBetweenButtonAndSkipButton = 24.dp,
        ) {
            Column {
                // The same wrongWifiSsidOrWifiPassword flag goes to both inputs, so one failed
                // attempt marks both fields together.
                WifiSsidInput(wifiSsid.value, state.wrongWifiSsidOrWifiPassword) { wifiSsid.value = it }
                WifiPasswordInput(wifiPassword.value, state.wrongWifiSsidOrWifiPassword) { wifiPassword.value = it }
                WifiSaveCheck { wifiSave.value = it }
            }
        }
    }
}
