/*
 * Draws the device-test screen from the screen model's two state flows and sends every button
 * press back to the model. `state` supplies the stored test, the QR code and the loading and
 * saving flags. `deviceState` decides whether the disconnect error shows and whether the manual
 * tests and device actions appear. The issue list is worked out again on each recomposition from
 * the stored test, through the model's `utilRepository`. Save and Back lead to `onSaveTest` and
 * `onBack`, which send `OnBack` when they finish.
 */
package com.ralrovio.checkin.checkIn.tickets.test

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.androiddevicetester.AndroidCommands
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult

/**
 * The test screen: the phone read, its battery and the issues found so far, the manual tests and
 * the device actions of the phone, with the ticket's QR code; Save stores the test on the check-in.
 */
@Composable
fun TicketsDeviceTestComposable(screenModel: TicketsDeviceTestScreenModel) {
    // Each update the model makes to its state recomposes the screen, for example the iOS battery
    // reading refreshed every 5 s or a Pass or Fail answer.
    val state by screenModel.state.collectAsState()
    // Starts as `DeviceTesting` and is changed by the model: `DeviceTested` after a save,
    // `DeviceDisconnectedWhenTesting` on an unplug.
    val deviceState by screenModel.deviceState.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(MR.strings.device_test_overview.localized(), style = MaterialTheme.typography.titleLarge)
        // Only the disconnect state adds the error line; the test details below stay visible from
        // the last state.
        if (deviceState == TicketsDeviceTestScreenModel.DeviceState.DeviceDisconnectedWhenTesting) {
            Text(MR.strings.something_went_wrong_oops.localized(), color = MaterialTheme.colorScheme.error)
        }
        val test = state.deviceTest
        // The spinner shows while either the loading flag is set or no test has been built yet.
        if (state.isLoading || test == null) {
            CircularProgressIndicator()
        } else {
            // A null brand or model prints as nothing, so brand null with model "X" shows " X".
            Text("${test.deviceBrand.orEmpty()} ${test.deviceModel.orEmpty()}")
            // A manual test has no basic info, so its `deviceId` fills the IMEI line instead.
            val imei = when (test) {
                is DeviceTest.IOS -> test.deviceBasicInfo.imei
                is DeviceTest.Android -> test.deviceBasicInfo.imei
                is DeviceTest.Manual -> test.deviceId
            }
            Text("${MR.strings.base_alert_imei.localized()}: ${imei.orEmpty()}")
            val battery = when (test) {
                is DeviceTest.IOS -> test.deviceBatteryStatusInfo.batteryHealth
                is DeviceTest.Android -> test.deviceBatteryStatusInfo.batteryHealth
                is DeviceTest.Manual -> null
            }
            // A battery health of 87 shows "87%"; a null value, and every manual test, shows "-".
            Text("${MR.strings.battery_info.localized()}: ${battery?.let { "$it%" } ?: "-"}")
            // The iOS branch also passes external (button) problems; the Android call leaves that
            // argument out; a manual test has no issues.
            val issues = when (test) {
                is DeviceTest.IOS -> screenModel.utilRepository.getDeviceIssues(
                    internalHardwareProblems = screenModel.utilRepository.getDeviceInternalHardwareProblems(
                        test.deviceInternalDiagnosticsInfo, test.deviceCapabilitiesInfo
                    ),
                    manualTestsProblems = screenModel.utilRepository.getDeviceManualTestHardwareProblems(
                        test.deviceManualDiagnosticsInfo, test.deviceCapabilitiesInfo
                    ),
                    externalHardwareProblems = screenModel.utilRepository.getDeviceExternalHardwareProblems(
                        test.deviceExternalDiagnosticsInfo, test.deviceCapabilitiesInfo
                    ),
                    batteryProblems = screenModel.utilRepository.getBatteryHardwareProblems(
                        test.deviceBatteryStatusInfo, test.deviceCapabilitiesInfo
                    )
                )

                is DeviceTest.Android -> screenModel.utilRepository.getDeviceIssues(
                    internalHardwareProblems = screenModel.utilRepository.getDeviceInternalHardwareProblems(
                        test.deviceInternalDiagnosticsInfo, test.deviceCapabilitiesInfo
                    ),
                    manualTestsProblems = screenModel.utilRepository.getDeviceManualTestHardwareProblems(
                        test.deviceManualDiagnosticsInfo, test.deviceCapabilitiesInfo
                    ),
                    batteryProblems = screenModel.utilRepository.getBatteryHardwareProblems(
                        test.deviceBatteryStatusInfo, test.deviceCapabilitiesInfo
                    )
                )

                is DeviceTest.Manual -> emptyList()
            }
            Text(MR.strings.issues_found.localized(), style = MaterialTheme.typography.titleMedium)
            // One line per issue string; an empty list leaves only the heading.
            issues.forEach { Text(it) }
            // Manual tests and actions appear only while testing, so a disconnect or a finished
            // save hides them.
            if (deviceState == TicketsDeviceTestScreenModel.DeviceState.DeviceTesting) {
                ManualTests(screenModel, test)
                DeviceActions(screenModel, test)
            }
        }
        // Set by `showQrCode`, which `init` launches. It is drawn outside the loading branch, so
        // it can appear before the test does.
        state.qrCode?.let { Image(bitmap = it, contentDescription = null, modifier = Modifier.size(120.dp)) }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            BorderButton(text = MR.strings.back.localized(), onClick = { screenModel.onBack() })
            // Disabled until a test exists and while a save runs, so one press starts at most one
            // `createCheckInTest` at a time.
            ThemeButton(
                onClick = { screenModel.onSaveTest() },
                text = MR.strings.save.localized(),
                enabled = test != null && !state.isSaving
            )
        }
    }
}

/**
 * The manual tests of the parts the phone has: each can be run on the phone (Test now / Stop) and
 * is answered Pass or Fail; the answer is shown beside its name and saved with the test.
 */
@Composable
private fun ManualTests(screenModel: TicketsDeviceTestScreenModel, test: DeviceTest) {
    // A manual test has no capabilities or manual diagnostics, so nothing is drawn for it.
    val (manual, parts) = when (test) {
        is DeviceTest.IOS -> test.deviceManualDiagnosticsInfo to test.deviceCapabilitiesInfo
        is DeviceTest.Android -> test.deviceManualDiagnosticsInfo to test.deviceCapabilitiesInfo
        is DeviceTest.Manual -> return
    }
    // The iPhone test component answers the first six; an Android phone also has its cameras tested.
    val tests = listOf(
        Triple(ManualTest.SPEAKER, parts.hasSpeaker, manual.speaker),
        Triple(ManualTest.LCD, parts.hasScreen, manual.lcd),
        Triple(ManualTest.TOUCHSCREEN, parts.hasScreen, manual.touchscreen),
        Triple(ManualTest.VIBRATOR, parts.hasVibrator, manual.vibrator),
        Triple(ManualTest.MIC, parts.hasMic, manual.mic),
        Triple(ManualTest.WIRELESS_CHARGE, parts.hasWirelessCharge, manual.wirelessCharging),
    ) + if (test is DeviceTest.Android) listOf(
        Triple(ManualTest.FRONT_CAMERA, parts.hasFrontCamera, manual.frontCamera),
        Triple(ManualTest.BACK_CAMERA, parts.hasBackCamera, manual.backCamera),
    ) else emptyList()
    // Remembers only which "Test now" buttons were pressed here; the phone does not report back
    // into this set.
    var playing by remember { mutableStateOf(setOf<ManualTest>()) }
    Text(MR.strings.manual_test.localized(), style = MaterialTheme.typography.titleMedium)
    // A row shows only when its capability flag is exactly true. If `hasVibrator` is null or
    // false, there is no vibrator row.
    tests.filter { it.second == true }.forEach { (manualTest, _, answer) ->
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The enum name is turned into a label; for example `WIRELESS_CHARGE` becomes
            // "Wireless charge".
            Text(manualTest.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }, modifier = Modifier.width(140.dp))
            // The answer comes from the stored test, which `onChangeManualTests` refreshes from
            // the component after each Pass or Fail.
            Text(answer ?: "-", modifier = Modifier.width(90.dp))
            val isPlaying = manualTest in playing
            // Sends the opposite of the current state, then toggles the local set. The first press
            // sends play=true and relabels the button "Stop"; the next press sends play=false.
            BorderButton(text = if (isPlaying) "Stop" else MR.strings.checkins_device_manual_test_now.localized(), onClick = {
                screenModel.onManualTestRequest(manualTest, !isPlaying)
                playing = if (isPlaying) playing - manualTest else playing + manualTest
            })
            BorderButton(text = "Pass", onClick = { screenModel.onChangeManualTests(manualTest, ManualTestResult.PASS) })
            // Fail is recorded as `DAMAGED`; there is no separate failed result.
            BorderButton(text = "Fail", onClick = { screenModel.onChangeManualTests(manualTest, ManualTestResult.DAMAGED) })
        }
    }
}

/** What can be done to the phone from here: restart, shut down and, on an iPhone, deactivate and erase (asked first). */
@Composable
private fun DeviceActions(screenModel: TicketsDeviceTestScreenModel, test: DeviceTest) {
    // Whether the erase confirmation is open; the flag is local to this screen and reset by either
    // dialog button.
    var askErase by remember { mutableStateOf(false) }
    Text("Device actions", style = MaterialTheme.typography.titleMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        when (test) {
            is DeviceTest.IOS -> {
                // `onIosAction` launches the lambda on the iPhone component's model in the screen
                // model scope. With no iOS component it does nothing.
                BorderButton(text = "Restart", onClick = { screenModel.onIosAction { onRestart() } })
                BorderButton(text = "Shut down", onClick = { screenModel.onIosAction { onShutdown() } })
                BorderButton(text = "Deactivate", onClick = { screenModel.onIosAction { onDeactivate() } })
                // Erase only opens the dialog; the action itself runs from the dialog's confirm
                // button.
                BorderButton(text = MR.strings.erase.localized(), onClick = { askErase = true })
            }
            is DeviceTest.Android -> {
                // The Android actions are commands handed to the component's `onSetDeviceAction`,
                // not suspend lambdas.
                BorderButton(text = "Restart", onClick = { screenModel.onAndroidAction(AndroidCommands.REBOOT) })
                BorderButton(text = "Shut down", onClick = { screenModel.onAndroidAction(AndroidCommands.SHUTDOWN) })
            }
            is DeviceTest.Manual -> {}
        }
    }
    // Confirm closes the dialog before launching `onConfirmErase`, so the dialog cannot be
    // confirmed twice; dismissing or cancelling only closes it.
    if (askErase) AlertDialog(
        onDismissRequest = { askErase = false },
        title = { Text("${MR.strings.checkins_device_data_wipe.localized()}: ${test.deviceModel.orEmpty()}") },
        text = { Text("Everything on the phone is erased.") },
        confirmButton = { TextButton(onClick = { askErase = false; screenModel.onIosAction { onConfirmErase() } }) { Text(MR.strings.erase.localized()) } },
        dismissButton = { TextButton(onClick = { askErase = false }) { Text(MR.strings.cancel.localized()) } },
    )
}
