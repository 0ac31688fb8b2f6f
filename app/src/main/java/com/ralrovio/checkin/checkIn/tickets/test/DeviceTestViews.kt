/*
 * Renders a placeholder while a device test loads, then the loaded test's summary together with a
 * form for rating it. The issue list merges three sources in a fixed order: the stored
 * comma-separated issue text, automatic checks that did not succeed, and manual checks marked
 * damaged. The screen holds no state of its own. Each edit to the checkbox or comment sends a
 * changed copy of the rating up through onRateChange, and the caller must pass the new rating back
 * in for the change to show. Save only fires onSaveRating, so the caller stores whichever rating
 * it holds at that moment.
 */
package com.ralrovio.checkin.checkIn.tickets.test

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestRating
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.SkeletonComposable
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.TestStatus
import dev.icerock.moko.resources.desc.localized

/** Shimmering bars in place of the test details while a test loads. */
@Composable
fun DeviceTestSkeleton() {
    SkeletonComposable { brush ->
        Column(Modifier.padding(start = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The bar widths in dp vary so the placeholder looks like lines of text of different
            // lengths, and each bar is 24 dp tall.
            listOf(320, 480, 400, 480, 260).forEach { w ->
                Spacer(Modifier.width(w.dp).height(24.dp).clip(RoundedCornerShape(6.dp)).background(brush))
            }
        }
    }
}

/**
 * A stored Android or iOS test: the device, its battery, the issues found and the checks that did
 * not pass, then the store's rating of the test (all good or not, a comment) with Save.
 */
@Composable
fun TicketsDeviceTestScreenComposable(
    deviceTest: DeviceTest,
    form: CheckInForm?,
    rate: DeviceTestRating,
    gsmStatus: TestStatus,
    simStatus: TestStatus,
    locationEnabled: TestStatus,
    cameraStatus: TestStatus,
    wifiEnabled: TestStatus,
    deviceCapabilities: DeviceCapabilitiesInfo,
    deviceBattery: DeviceBatteryStatusInfo,
    externalDiagnostics: DeviceExternalDiagnosticsInfo,
    manualDiagnostics: DeviceManualDiagnosticsInfo,
    enableManual: Boolean,
    withMptTest: Boolean,
    onRateChange: (DeviceTestRating) -> Unit,
    onSaveRating: () -> Unit,
    partsVerificationAvailableKeys: Int = 0,
) {
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(MR.strings.device_test_overview.localized(), fontSize = 18.sp, fontWeight = FontWeight.W500)
        // A missing brand or model becomes empty and the trim drops the stray space, so a null
        // brand with model "X" shows "X", and both missing shows "-".
        Text("${deviceTest.deviceBrand.orEmpty()} ${deviceTest.deviceModel.orEmpty()}".trim().ifEmpty { "-" })
        Text("${MR.strings.base_alert_imei.localized()}: ${deviceTest.deviceId ?: "-"}")
        // A measured battery health is shown first, so 87 becomes "87%". Without it the stored
        // battery range is used, and without that "-".
        Text("${MR.strings.battery_info.localized()}: ${deviceBattery.batteryHealth?.let { "$it%" } ?: deviceTest.deviceBatteryRange ?: "-"}")
        // Any status other than SUCCESS counts as failed and is shown as its label and status, for
        // example "GPS: " followed by the status.
        val failed = listOf("GSM" to gsmStatus, "SIM" to simStatus, "GPS" to locationEnabled, "Camera" to cameraStatus, "Wi-Fi" to wifiEnabled)
            .filter { it.second != TestStatus.SUCCESS }
            .map { "${it.first}: ${it.second}" }
        // The manual tests answered Fail on the test screen, named as there.
        val manualFailed = with(manualDiagnostics) {
            // The manual results are strings, so they are matched against the enum's name. Their
            // labels are built from the test names, so WIRELESS_CHARGE becomes "Wireless charge".
            listOf(ManualTest.SPEAKER to speaker, ManualTest.LCD to lcd, ManualTest.TOUCHSCREEN to touchscreen, ManualTest.VIBRATOR to vibrator, ManualTest.MIC to mic,
                ManualTest.WIRELESS_CHARGE to wirelessCharging, ManualTest.LED_FLASH to ledFlash, ManualTest.FRONT_CAMERA to frontCamera, ManualTest.BACK_CAMERA to backCamera)
        }.filter { it.second == ManualTestResult.DAMAGED.name }
            .map { "${it.first.name.lowercase().replace('_', ' ').replaceFirstChar { c -> c.uppercase() }}: ${it.second}" }
        // The stored issues are split on commas, trimmed, and stripped of empty entries, so "a,
        // ,b" yields "a" and "b". Automatic failures follow them, and manual failures come last.
        val issues = deviceTest.deviceIssues.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() } + failed + manualFailed
        Text(MR.strings.issues_found.localized(), fontWeight = FontWeight.W500)
        if (issues.isEmpty()) Text(MR.strings.all_good.localized()) else issues.forEach { Text("• $it") }
        deviceTest.comments?.takeIf { it.isNotBlank() }?.let { Text(it) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null isGood counts as checked, so an unrated test starts as all good.
            Checkbox(checked = rate.isGood != false, onCheckedChange = { onRateChange(rate.copy(isGood = it)) })
            Text(MR.strings.all_good.localized())
        }
        // A null comment shows as an empty field, and every keystroke sends a new copy of the
        // rating upward.
        OutlinedTextField(
            value = rate.comments.orEmpty(),
            onValueChange = { onRateChange(rate.copy(comments = it)) },
            label = { Text(MR.strings.checkins_device_manual_additional_comments.localized()) },
        )
        // Nothing is passed with the click, so saving depends on the caller having kept each
        // rating from onRateChange.
        Button(onClick = onSaveRating) { Text(MR.strings.save.localized()) }
    }
}
