package com.ralrovio.checkin.checkIn.tickets.connection

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.checkIn.tickets.connection.TicketsDeviceConnectionScreenModel.DeviceState

/**
 * Asks for the phone to be plugged in and shows what the connection needs next (trust, unlock);
 * the model moves on to the review once the phone is ready. [pop] (or [popState]) leaves the screen.
 */
@Composable
fun TicketsDeviceConnectionComposable(
    screenModel: TicketsDeviceConnectionScreenModel,
    pop: (() -> Unit)? = null,
    popState: (() -> Unit)? = pop,
) {
    val state by screenModel.state.collectAsState()
    val deviceState by screenModel.deviceState.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        val title = if (state.params.testType == DeviceTestTypes.ANDROID) MR.strings.android_checkin_title.localized()
        else MR.strings.connecting_the_device.localized()
        Text(title, style = MaterialTheme.typography.titleLarge)
        when (deviceState) {
            // The Android phone goes on once its USB debugging is allowed; an iPhone once it trusts
            // this computer (asked for when it takes long).
            DeviceState.ConnectDevice -> if (state.params.testType == DeviceTestTypes.ANDROID) {
                Text(MR.strings.android_checkin_subtitle.localized())
                Text(MR.strings.allow_for_usb_debugging.localized())
            }
            DeviceState.DeviceConnected, DeviceState.DeviceOK -> CircularProgressIndicator()
            DeviceState.TrustThisComputer -> {
                Text(MR.strings.ios_device_pair.localized(), style = MaterialTheme.typography.titleMedium)
                Text(MR.strings.ios_device_pair_description.localized())
            }
            DeviceState.DeviceLocked -> {
                Text(MR.strings.ios_device_unlock.localized(), style = MaterialTheme.typography.titleMedium)
                Text(MR.strings.ios_device_unlock_description.localized())
            }
            DeviceState.DeviceError -> {
                Text(MR.strings.invalid_device.localized(), style = MaterialTheme.typography.titleMedium)
                Text(MR.strings.invalid_device_description.localized())
            }
        }
        state.qrCode?.let { Image(bitmap = it, contentDescription = null, modifier = Modifier.size(120.dp)) }
        BorderButton(text = MR.strings.checkins_connect_back.localized(), onClick = { popState?.invoke() })
    }
}
