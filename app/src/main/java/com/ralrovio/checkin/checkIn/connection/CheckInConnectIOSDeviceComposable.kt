/*
 * Renders the iPhone connection step from two values observed on the component model. The
 * connection state picks the title, the description and whether a spinner shows, while the view
 * mode decides whether a back button appears. When the state reaches DeviceOK, an effect calls
 * onReviewDeviceIOS and hands control to the review step. Two thin wrappers draw the iOS and
 * Android connection steps from their components' models.
 */
package com.ralrovio.checkin.checkIn.connection

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
 * iPhone connection step: tells the user what the phone needs (connect, trust this computer,
 * unlock) and moves on to the review once the phone is paired (state DeviceOK).
 */
@Composable
fun CheckInConnectIOSDeviceComposable(component: CheckInConnectIOSDeviceComponent.Model) {
    val state by component.state.subscribeAsState()
    // Observed separately from the connection state; only its viewMode is read here.
    val componentState by component.componentState.subscribeAsState()
    // Keyed on state, so the effect reruns on each state change. onReviewDeviceIOS is called each
    // time the state becomes DeviceOK, not on every recomposition.
    LaunchedEffect(state) {
        if (state == CheckInConnectIOSDeviceComponent.State.DeviceOK) component.onReviewDeviceIOS()
    }
    // Any state not named here, including DeviceConnected and DeviceOK, shows the waiting
    // subtitle. DeviceError and that waiting case share the compatible-devices answer as their
    // description.
    val (title, description) = when (state) {
        CheckInConnectIOSDeviceComponent.State.TrustThisComputer ->
            stringResource(MR.strings.ios_device_pair) to stringResource(MR.strings.ios_device_pair_description)
        CheckInConnectIOSDeviceComponent.State.DeviceLocked ->
            stringResource(MR.strings.ios_device_unlock) to stringResource(MR.strings.ios_device_unlock_description)
        CheckInConnectIOSDeviceComponent.State.DeviceError ->
            stringResource(MR.strings.unexpected_error) to stringResource(MR.strings.diagnostic_faq_form_devices_compatible_answer)
        else -> stringResource(MR.strings.diagnostic_waiting_subtitle) to stringResource(MR.strings.diagnostic_faq_form_devices_compatible_answer)
    }
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).padding(40.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, fontFamily = Roboto.bold, fontSize = 32.sp, color = Color(0xFF434343))
        Text(description, fontFamily = Roboto.regular, fontSize = 20.sp, color = Color(0xFF777777))
        // Only DeviceConnected and TrustThisComputer show a spinner; the locked, error and other
        // states show none.
        if (state == CheckInConnectIOSDeviceComponent.State.DeviceConnected ||
            state == CheckInConnectIOSDeviceComponent.State.TrustThisComputer
        ) {
            CircularProgressIndicator(color = Color(0xFF626FF5))
        }
        // The back button appears only in FULL_SCREEN view mode, and other modes draw no back
        // action here.
        if (componentState.viewMode == CheckInConnectIOSDeviceViewMode.FULL_SCREEN) {
            NoBorderButton(text = stringResource(MR.strings.checkins_connect_back), onClick = { component.onBack() })
        }
    }
}

/** The iPhone connection step drawn from its component. */
@Composable
fun CheckInConnectIOSDeviceContent(component: CheckInConnectIOSDeviceComponent) =
    CheckInConnectIOSDeviceComposable(component.model)

/** The Android connection step drawn from its component. */
@Composable
fun CheckInConnectAndroidDeviceContent(component: CheckInConnectAndroidDeviceComponent) =
    component.model.CheckInConnectAndroidDeviceComposable()
