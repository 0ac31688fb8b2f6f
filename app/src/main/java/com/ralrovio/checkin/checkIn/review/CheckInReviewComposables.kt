/*
 * Draws the device review step for the iPhone and Android components on one shared layout. Each
 * platform composable subscribes to its component's state and steps, starts the check sequence in
 * a LaunchedEffect once the state is DeviceRead, turns the error states into a message, and pairs
 * each check label with its flag from steps. ReviewScreen keeps no state of its own and draws only
 * what it is given, so every change in the component's Values reaches the screen through
 * recomposition of the caller.
 */
package com.ralrovio.checkin.checkIn.review

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

/**
 * iPhone review step: once the phone is read, runs the checks one after the other (each marks its
 * line done) and then finishes; the other states show what went wrong.
 */
@Composable
fun CheckInReviewIOSComposable(component: CheckInReviewIOSComponent.Model) {
    // subscribeAsState turns the Decompose Value into Compose State, so each new state or steps
    // value recomposes this function and rebuilds the message, spinner flag and check list.
    val state by component.state.subscribeAsState()
    val steps by component.steps.subscribeAsState()
    // The effect is keyed on this Boolean rather than on state, so moving between ConnectDevice
    // and DeviceReading does not restart it; only a change into or out of DeviceRead does.
    val read = state == CheckInReviewIOSComponent.State.DeviceRead
    // When read changes, Compose cancels the running effect and starts a new one. If the state
    // leaves DeviceRead partway through, the sequence stops at its next suspension point, and a
    // later return to DeviceRead runs it again from the first check.
    LaunchedEffect(read) {
        if (read) {
            // Each check is awaited before the next begins, and onFinish runs only after all of
            // them have returned. If any of them throws, the later checks and onFinish are
            // skipped.
            component.checkDeviceInfo()
            component.checkBatteryInfo()
            component.checkAccountLock()
            component.checkPartsVerification()
            component.checkInternalTest()
            component.onFinish()
        }
    }
    // Only one of message and reading shows on screen: ReviewScreen draws the message, when there
    // is one, in place of the spinner and the check list.
    ReviewScreen(
        message = when (state) {
            // ConnectDevice, DeviceReading and DeviceRead fall to else and give null, so they show
            // the check list. The two failure states share one generic error text.
            CheckInReviewIOSComponent.State.DeviceDisconnectedWhenReading -> stringResource(MR.strings.device_was_disconnected)
            CheckInReviewIOSComponent.State.DeviceNotSupported,
            CheckInReviewIOSComponent.State.MismatchDevice -> stringResource(MR.strings.unexpected_error)
            else -> null
        },
        reading = state == CheckInReviewIOSComponent.State.DeviceReading || state == CheckInReviewIOSComponent.State.ConnectDevice,
        checks = listOf(
            stringResource(MR.strings.checkins_device_info) to steps.deviceInfo,
            stringResource(MR.strings.checkins_review_battery_info) to steps.batteryInfo,
            stringResource(MR.strings.checkins_device_account_lock) to steps.accountLock,
            stringResource(MR.strings.checkins_device_parts) to steps.partsVerification,
            stringResource(MR.strings.checkins_device_internal_tests) to steps.internalTest,
        ),
        onBack = component::onBack,
        onCancel = component::onCancel
    )
}

/** Android review step, the same way as the iPhone one (Android phones have no parts check). */
@Composable
fun CheckInReviewAndroidComposable(component: CheckInReviewAndroidComponent.Model) {
    val state by component.state.subscribeAsState()
    val steps by component.steps.subscribeAsState()
    val read = state == CheckInReviewAndroidComponent.State.DeviceRead
    // Uses the same restart and cancellation rule as the iPhone effect.
    LaunchedEffect(read) {
        if (read) {
            component.checkDeviceInfo()
            component.checkBatteryInfo()
            component.checkAccountLock()
            // Internal tests follow account lock directly here, to match the four entries in the
            // checks list below.
            component.checkInternalTest()
            component.onFinish()
        }
    }
    ReviewScreen(
        message = when (state) {
            CheckInReviewAndroidComponent.State.DeviceDisconnectedWhenReading -> stringResource(MR.strings.device_was_disconnected)
            CheckInReviewAndroidComponent.State.DeviceNotSupported,
            CheckInReviewAndroidComponent.State.MismatchDevice -> stringResource(MR.strings.unexpected_error)
            else -> null
        },
        reading = state == CheckInReviewAndroidComponent.State.DeviceReading || state == CheckInReviewAndroidComponent.State.ConnectDevice,
        checks = listOf(
            stringResource(MR.strings.checkins_device_info) to steps.deviceInfo,
            stringResource(MR.strings.checkins_review_battery_info) to steps.batteryInfo,
            stringResource(MR.strings.checkins_device_account_lock) to steps.accountLock,
            stringResource(MR.strings.checkins_device_internal_tests) to steps.internalTest,
        ),
        onBack = component::onBack,
        onCancel = component::onCancel
    )
}

/** The iPhone review step drawn from its component. */
@Composable
fun CheckInReviewIOSContent(component: CheckInReviewIOSComponent) = CheckInReviewIOSComposable(component.model)

/** The Android review step drawn from its component. */
@Composable
fun CheckInReviewAndroidContent(component: CheckInReviewAndroidComponent) = CheckInReviewAndroidComposable(component.model)

/**
 * checks is drawn in list order. An empty list leaves only the title, an optional spinner and the
 * buttons.
 */
@Composable
private fun ReviewScreen(
    message: String?,
    reading: Boolean,
    checks: List<Pair<String, Boolean>>,
    onBack: () -> Unit,
    onCancel: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).padding(40.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title is the same in every state. Only the area below it changes.
        Text(stringResource(MR.strings.checkins_device_info_title), fontFamily = Roboto.bold, fontSize = 32.sp, color = Color(0xFF434343))
        // A non-null message hides the spinner and the check list, so an error screen shows just
        // the title, the message and the buttons.
        if (message != null) {
            Text(message, fontFamily = Roboto.regular, fontSize = 20.sp, color = Color(0xFFDB3B3B))
        } else {
            // The list is still drawn under the spinner while reading, so labels whose flags are
            // false show with the pending marker.
            if (reading) CircularProgressIndicator(color = Color(0xFF626FF5))
            // Each pair is (label, done). For example, ("Battery", true) draws "✓ Battery" in bold
            // and the done colour, and ("Battery", false) draws "• Battery" in regular weight and
            // grey.
            checks.forEach { (label, done) ->
                Text(
                    text = (if (done) "✓ " else "• ") + label,
                    fontFamily = if (done) Roboto.bold else Roboto.regular,
                    fontSize = 20.sp,
                    color = if (done) Color(0xFF179E8A) else Color(0xFF8C8C8C)
                )
            }
        }
        // The buttons are outside the message branch, so Back and Cancel are offered in every
        // state, including during reading and after an error.
        Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            NoBorderButton(text = stringResource(MR.strings.checkins_connect_back), onClick = onBack)
            NoBorderButton(text = stringResource(MR.strings.cancel), onClick = onCancel)
        }
    }
}
