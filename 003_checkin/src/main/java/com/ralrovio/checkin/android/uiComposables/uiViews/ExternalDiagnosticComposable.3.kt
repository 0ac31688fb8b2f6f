package com.ralrovio.checkin.android.uiComposables.uiViews

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.ralrovio.checkin.android.R

@Composable
fun ExternalDiagnosticAndroid(
    externalDiagnostic: DeviceExternalDiagnosticsInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    showTooltips: Boolean,
    showInstruction: Boolean,
    onClick: ((key: String, value: String) -> Unit)? = null,
) {
    // Each entry pairs a diagnostic value with its row key and localized label; the CPU and
    // drive-list rows both use the key "ls", so clicks on either report the same key.
    val entries = listOf(
            externalDiagnostic.batInfo to
                Pair(
                    "bat_info",
                    stringResource(id = R.string.diagnostic_external_field_battery_info)
                ),
            externalDiagnostic.cameraInfo to Pair("camera_info", stringResource(id = R.string.diagnostic_external_field_camera_info)),
            externalDiagnostic.lsCPU to Pair("ls", stringResource(id = R.string.diagnostic_external_field_cpu)),
            externalDiagnostic.lsDRV to Pair("ls", stringResource(id = R.string.diagnostic_external_field_external_drive_list)),
            externalDiagnostic.manInfo to
                Pair(
                    "man_info",
                    stringResource(id = R.string.diagnostic_external_field_model)
                ),
            externalDiagnostic.osRelease to Pair("os_release", stringResource(id = R.string.diagnostic_external_field_version)),
            externalDiagnostic.printerPresence to Pair("printer_presence", stringResource(id = R.string.diagnostic_external_field_printer)),
            externalDiagnostic.ssid to Pair("ssid", stringResource(id = R.string.diagnostic_external_field_ssid)),
            externalDiagnostic.usbPresence to Pair("usb_presence", stringResource(id = R.string.diagnostic_external_field_usb)),
        ).sortedBy { it.second.second }.reversed()

    // Rows follow descending order of the localized label, so the order changes with the device
    // language; for example "Version" comes before "Model".
    entries.forEach {
        // A null or empty value produces no row at all.
        val field =
            if (!it.first.isNullOrEmpty()) remember { Pair(it.second, it.first) } else null
        field?.let {
            // With showTooltips off the tooltip is null; otherwise it is the label, plus a newline
            // and the key when showInstruction is set, e.g. "Battery\nbat_info".
            val tooltip =
                if (showTooltips) {
                    field.first.second + if (showInstruction) "\n${field.first.first}" else ""
                } else null

            // The row shows the key as its name; the click forwards that key and the value, and
            // does nothing when onClick is null.
            SettingsAdbText(
                    name = field.first.first,
                    value = field.second,
                    tooltip = tooltip,
                ) { key, value ->
                    onClick?.invoke(key, value)
                }
        }
    }
}

/**
 * Renders the probe fields the same way as ExternalDiagnosticAndroid.
 */
@Composable
fun ExternalDiagnosticAndroidDiagnostics(
    externalDiagnostic: DeviceExternalDiagnosticsInfo,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    showTooltips: Boolean,
    showInstruction: Boolean,
    onClick: ((key: String, value: String) -> Unit)? = null,
) {
    // Every probe row has its own key, so a click always identifies a single field.
    val entries = listOf(
        externalDiagnostic.diagnosticsProbePreinstalls to Pair("probe_preinstalls", stringResource(id = R.string.diagnostic_external_field_probe_preinstalls)),
        externalDiagnostic.diagnosticsProbeHashes to Pair("probe_hashes", stringResource(id = R.string.diagnostic_external_field_probe_hashes)),
        externalDiagnostic.diagnosticsProbeOnlyHashes to Pair("probe_only_hashes", stringResource(id = R.string.diagnostic_external_field_probe_only_hashes)),
        externalDiagnostic.diagnosticsProbeSymlinks to Pair("probe_symlinks", stringResource(id = R.string.diagnostic_external_field_probe_symlinks)),
        externalDiagnostic.diagnosticsProbeBloatware to Pair("probe_bloatware", stringResource(id = R.string.diagnostic_external_field_probe_bloatware)),
        externalDiagnostic.diagnosticsProbeTree to Pair("probe_tree", stringResource(id = R.string.diagnostic_external_field_probe_tree)),
        externalDiagnostic.diagnosticsProbeCerts to Pair("probe_certs", stringResource(id = R.string.diagnostic_external_field_probe_certs)),
        externalDiagnostic.diagnosticsProbeThreadsW to Pair("probe_threads_w", stringResource(id = R.string.diagnostic_external_field_probe_threads_w)),
        externalDiagnostic.diagnosticsProbeThreads to Pair("probe_threads", stringResource(id = R.string.diagnostic_external_field_probe_threads)),
        externalDiagnostic.diagnosticsProbeModules to Pair("probe_modules", stringResource(id = R.string.diagnostic_external_field_probe_modules)),
        externalDiagnostic.diagnosticsProbeBits to Pair("probe_bits", stringResource(id = R.string.diagnostic_external_field_probe_bits)),
    ).sortedBy { it.second.second }.reversed()

    // Empty or null probe values are skipped, and the remaining rows run in descending order of
    // their localized labels.
    entries.forEach {
        val field =
            if (!it.first.isNullOrEmpty()) remember { Pair(it.second, it.first) } else null
        field?.let {
            val tooltip =
                if (showTooltips) {
                    field.first.second + if (showInstruction) "\n${field.first.first}" else ""
                } else null

            SettingsAdbText(
                    name = field.first.first,
                    value = field.second,
                    tooltip = tooltip,
                ) { key, value ->
                    onClick?.invoke(key, value)
                }
        }
    }
}
