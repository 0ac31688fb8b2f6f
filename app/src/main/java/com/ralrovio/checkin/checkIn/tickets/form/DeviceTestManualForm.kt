/*
 * Shows a stored manual device test as read-only text in one column, with no input or callbacks.
 * Fixed fields print as "label: value" lines, the comma-joined issues string is split into one
 * line per issue, and the comments line appears only when comments hold text.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.localization.MR
import com.ralrovio.gsm.client.ImeiVerification
import dev.icerock.moko.resources.desc.localized

/** A stored manual test as entered: brand, model, color, IMEI, battery range, issues and comments. */
@Composable
fun DeviceTestManualForm(
    form: CheckInForm?,
    deviceManual: DeviceTest.Manual,
    imeiVerification: ImeiVerification,
    enableManual: Boolean,
    brands: List<DeviceBrand>,
    models: List<String>,
    memoryOptions: List<String>,
    testTypeOptions: List<String>,
    deviceColors: List<String>,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // A null or blank value prints "-". The model falls back to deviceDescription only when
        // deviceModel is null, so a blank deviceModel of "" prints "-" even if a description
        // exists.
        listOf(
            MR.strings.checkins_device_manual_device_brand to deviceManual.deviceBrand,
            MR.strings.checkins_device_manual_device_model to (deviceManual.deviceModel ?: deviceManual.deviceDescription),
            MR.strings.checkins_device_manual_device_color to deviceManual.deviceColor,
            MR.strings.base_alert_imei to deviceManual.deviceId,
            MR.strings.battery_info to deviceManual.deviceBatteryRange,
        ).forEach { (label, value) -> Text("${label.localized()}: ${value?.takeIf { it.isNotBlank() } ?: "-"}") }
        Text(MR.strings.issues_found.localized(), fontWeight = FontWeight.W500)
        // For example, "Screen, ,Battery" prints "Screen" and "Battery". A null, empty or
        // all-blank string prints the single "all good" line instead.
        deviceManual.deviceIssues.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
            .ifEmpty { listOf(MR.strings.all_good.localized()) }.forEach { Text(it) }
        // Null or blank comments leave out the whole line, label included.
        deviceManual.comments?.takeIf { it.isNotBlank() }?.let {
            Text("${MR.strings.checkins_device_manual_additional_comments.localized()}: $it")
        }
    }
}
