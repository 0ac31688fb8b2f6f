package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.presentation.device.DeviceTest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

private fun State<BatchManualTestFormComponent.State>.state() = this.value

@Composable
private fun CheckInManualTestFormCantBeTested(
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    cantBeTestedFocus: MutableState<Boolean>,
    model: BatchManualTestFormComponent.Model?
) {
    CheckInManualTestFormCantBeTestedComposable(
        manualTest.deviceMainProblem,
        manualTest,
        enabled,
        cantBeTestedFocus,
        model
    )
}

@Composable
private fun CheckInManualTestFormModel(
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?
) {
    ModelFormComposable(manualTest.deviceModel, manualTest, enabled, model)
}

@Composable
private fun CheckInManualTestFormBrand(
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?
) {
    BrandFormComposable(manualTest.deviceManufacturer, manualTest, enabled, model)
}

@Composable
private fun CheckInManualTestFormColor(
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?,
    nextFieldFocused: FocusRequester
) {
    CheckInManualTestFormColorComposable(
        manualTest.deviceColor, manualTest, enabled, model,
        nextFieldFocused
    )
}

@Composable
private fun CheckInManualTestFormImei(
    manualTest: DeviceTest.DeviceManualTest,
    model: BatchManualTestFormComponent.Model?,
    enabled: Boolean
) {
    // A verified IMEI can no longer be edited
    val verified = model?.state?.value?.imeiVerified ?: false
    // A null model or state counts as unverified, so the field then follows enabled alone.
    SerialNumberImeiFormComposable(manualTest.deviceImei, manualTest, enabled and verified.not(), model)
}

@Composable
private fun RowScope.buttonLabel(button: StringItem) {
    Text(
        text = button.text,
        color = Color(0xFF434343),
        fontSize = 15.sp,
        fontWeight = FontWeight.W400,
        fontFamily = Roboto.light,
        textAlign = TextAlign.Center,
        lineHeight = 20.sp,
        overflow = TextOverflow.Ellipsis
    )
}

/**
 * Focus is requested each time the effect starts. onDispose is empty because there is nothing to
 * undo.
 */
private fun DisposableEffectScope.requestFocusEffect(focusRequester: FocusRequester): DisposableEffectResult {
    focusRequester.requestFocus()
    return onDispose { }
}

// Cancels the pending change and reports the value after 500 ms
private fun checkInButtonDebounce(
    btnJob: Ref.ObjectRef<Job?>,
    coroutine: CoroutineScope,
    onDeviceChange: Function1<String, Unit>,
    value: String
) {
    // Cancelling the previous job means only the last value picked within 500 ms is reported.
    // Tapping one option and then another 200 ms later calls onDeviceChange once, with the second
    // value.
    btnJob.element?.cancel()
    // The job is kept in the shared Ref so the next call can cancel it. If the scope is cancelled
    // before the delay ends, the value is never reported.
    btnJob.element = coroutine.launch {
        delay(500)
        onDeviceChange(value)
    }
}

/**
 * This only updates local state. Nothing is sent to onDeviceChange.
 */
private fun selectValue(toggle: MutableState<Boolean>, selectedValue: MutableState<String>, value: String) {
    toggle.value = true
    selectedValue.value = value
}

private fun selectAndDebounceA(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    value: String,
    btnJob: Ref.ObjectRef<Job?>,
    coroutine: CoroutineScope,
    onDeviceChange: Function1<String, Unit>
) {
    // The toggle and the shown value change at once, so the screen updates straight away. Only the
    // callback waits for the debounce.
    toggle.value = false
    selectedValue.value = value
    checkInButtonDebounce(btnJob, coroutine, onDeviceChange, value)
}

private fun selectAndDebounceB(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    value: String,
    btnJob: Ref.ObjectRef<Job?>,
    coroutine: CoroutineScope,
    onDeviceChange: Function1<String, Unit>
) {
    toggle.value = false
    selectedValue.value = value
    checkInButtonDebounce(btnJob, coroutine, onDeviceChange, value)
}

private fun selectValueAgain(toggle: MutableState<Boolean>, selectedValue: MutableState<String>, value: String) {
    toggle.value = true
    selectedValue.value = value
}
