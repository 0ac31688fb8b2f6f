package com.ralrovio.checkin.diagnostic.batch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerEvent
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch

internal fun handleBackPress(
    model: DiagnosticBatchInformationComponent.Model,
    backIsFocused: MutableState<Boolean>,
    state: State<DiagnosticBatchInformationComponent.State>,
) {
    // Back presses do nothing unless backIsFocused reports focus. The pointer handlers below set
    // that flag on pointer down and clear it on pointer up.
    if (isBackFocused(backIsFocused)) {
        // A vendorId above zero sends back to onChangeVendor. Zero or a negative value calls
        // onBack instead.
        if (diagnosticBatchState(state).vendorId > 0) {
            model.onChangeVendor()
        } else {
            model.onBack()
        }
    }
}
internal fun setFocusRequester(
    model: DiagnosticBatchInformationComponent.Model,
    it: FocusRequester,
) {
    model.setFocusRequester(it)
}
internal fun onDeviceAutomationsSettings(
    model: DiagnosticBatchInformationComponent.Model,
    it: DeviceAutomations,
) {
    model.onSetDeviceAutomationsSettings(it)
}
@Composable
private fun restartDiagnosticBatchInformation(model: DiagnosticBatchInformationComponent.Model) {
    DiagnosticBatchInformationComposable(model)
}
private fun batchInformationState(state: State<DiagnosticBatchInformationComponent.State>) = state.value
private fun onBatchUpdate(
    model: DiagnosticBatchInformationComponent.Model,
    it: DeviceBatch,
) {
    model.onBatchUpdate(it)
}
private fun notifyDeviceAutomationsChange(
    onDeviceAutomationsChange: (DeviceAutomations) -> Unit,
    it: DeviceAutomations,
) {
    onDeviceAutomationsChange(it)
}
@Composable
private fun restartBatchInformation(
    model: DiagnosticBatchInformationComponent.Model,
    onFocusRequester: (FocusRequester) -> Unit,
    onDeviceAutomationsChange: (DeviceAutomations) -> Unit,
) {
    BatchInformation(model, onFocusRequester, onDeviceAutomationsChange)
}
/**
 * Releasing the pointer clears the focus flag, so a later back press is ignored until the next
 * pointer down.
 */
private fun onBackPointerUp(
    backIsFocused: MutableState<Boolean>,
    event: PointerEvent,
) {
    setBackFocused(backIsFocused, false)
}
private fun onBackPointerDown(
    backIsFocused: MutableState<Boolean>,
    event: PointerEvent,
) {
    setBackFocused(backIsFocused, true)
}
