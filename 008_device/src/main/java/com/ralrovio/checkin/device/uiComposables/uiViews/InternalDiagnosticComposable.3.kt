package com.ralrovio.checkin.device.uiComposables.uiViews

import androidx.compose.runtime.Composable
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.client.model.device.DeviceInternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.TestStatus

// Click callbacks for the internal diagnostic rows and the update functions that forward to
// InternalDiagnostic and InternalDiagnosticDiagnostics.

private fun internalDiagnosticClick_2_0_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    // onClick is nullable, so a row without a handler ignores the tap; otherwise key and value
    // reach the handler unchanged and in that order.
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_2_1_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_2_2_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_2_3_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_2_4_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_4_0_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_4_1_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_4_2_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_4_3_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_6_0_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_6_1_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_6_2_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticClick_6_3_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

/**
 * This forwards exactly like the internalDiagnosticClick set, and a null onClick is likewise a
 * no-op. Only the suffixes differ between the two sets.
 */
private fun internalDiagnosticDiagnosticsClick_2_0_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_2_1_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_2_2_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_2_3_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_2_4_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

/**
 * Only the Diagnostics set has a 3_x group of callbacks, and it behaves the same as the others.
 */
private fun internalDiagnosticDiagnosticsClick_3_0_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_3_1_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_3_2_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_3_3_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_4_0_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_4_1_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_4_2_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

private fun internalDiagnosticDiagnosticsClick_4_3_0(onClick: ((String, String) -> Unit)?, key: String, value: String) {
    onClick?.invoke(key, value)
}

@Composable
private fun internalDiagnosticUpdate(
    internalDiagnostic: DeviceInternalDiagnosticsInfo?,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo?,
    status: TestStatus,
    onClick: ((String, String) -> Unit)?
) = InternalDiagnostic(internalDiagnostic, deviceCapabilitiesInfo, status, onClick)

/**
 * Same pass-through as internalDiagnosticUpdate, but it targets InternalDiagnosticDiagnostics.
 * Arguments keep their order and nullability, and nothing is checked or defaulted here.
 */
@Composable
private fun internalDiagnosticDiagnosticsUpdate(
    internalDiagnostic: DeviceInternalDiagnosticsInfo?,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo?,
    status: TestStatus,
    onClick: ((String, String) -> Unit)?
) = InternalDiagnosticDiagnostics(internalDiagnostic, deviceCapabilitiesInfo, status, onClick)
