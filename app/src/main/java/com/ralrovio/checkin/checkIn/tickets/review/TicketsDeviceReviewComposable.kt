/*
 * Collects the screen model's state and device state as Compose state and redraws on every change.
 * Once the phone is read, one effect runs the four reading checks in a fixed order, 2100 ms apart.
 * The left column shows the device status, the phone's basic data, a tick for each step and the
 * Back and Continue buttons. The right column shows the ad image, with the background image as its
 * fallback, and the QR code.
 */
package com.ralrovio.checkin.checkIn.tickets.review

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.checkIn.tickets.review.TicketsDeviceReviewScreenModel.DeviceState
import com.ralrovio.iosdevicetester.DeviceTestData
import kotlinx.coroutines.delay

/**
 * Shows the phone being read (with the ad of the store beside it), then the steps of the reading:
 * device info, battery, account lock and internal tests. Continue opens the test; a phone already
 * checked in on this ticket can have the test added to that check-in instead.
 */
@Composable
fun TicketsDeviceReviewComposable(screenModel: TicketsDeviceReviewScreenModel, pop: (() -> Unit)? = null) {
    // Both flows are collected here, so any update from the screen model recomposes the whole
    // screen.
    val state by screenModel.state.collectAsState()
    val deviceState by screenModel.deviceState.collectAsState()
    // A phone already checked in on the ticket is read first (DeviceRead), then marked
    // DeviceAlreadyCheckedIn: both keep the same key, so the steps run on to the end.
    val read = deviceState == DeviceState.DeviceRead || deviceState == DeviceState.DeviceAlreadyCheckedIn
    LaunchedEffect(read) {
        if (read) {
            // The steps reach the internal test about 6300 ms after reading ends (3 × 2100). If
            // read turns false, for example on a disconnect, the effect is cancelled inside a
            // delay and the later steps never run.
            screenModel.checkDeviceInfo(); delay(2100)
            screenModel.checkBatteryInfo(); delay(2100)
            screenModel.checkAccountLock(); delay(2100)
            screenModel.checkInternalTest()
        }
    }
    Row(modifier = Modifier.fillMaxSize().padding(24.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(MR.strings.checkins_device_info_title.localized(), style = MaterialTheme.typography.titleLarge)
            // While no phone is plugged in or the read is in progress, only a spinner shows. The
            // error text is shared by unsupported and mismatched phones.
            when (deviceState) {
                DeviceState.ConnectDevice, DeviceState.DeviceReading -> CircularProgressIndicator()
                DeviceState.DeviceDisconnectedWhenReading -> Text(MR.strings.device_was_disconnected.localized())
                DeviceState.DeviceNotSupported, DeviceState.MismatchDevice ->
                    Text(MR.strings.invalid_device_description.localized(), color = MaterialTheme.colorScheme.error)
                DeviceState.DeviceRead -> {}
                DeviceState.DeviceAlreadyCheckedIn -> Text("This phone is already checked in on this ticket: Continue adds the test to that check-in.")
            }
            // iOS and Android keep battery health under different field names, so each branch
            // picks its own. The id is the IMEI, else the serial number. For example, imei null
            // and serialNumber "S1" shows "S1" under the IMEI label.
            val basic = when (val test = state.test) {
                is DeviceTestData.IOS -> test.basicInfo.let { Triple(it.modelName, it.imei ?: it.serialNumber, test.batteryStatusInfo.batteryHealth) }
                is DeviceTestData.Android -> test.basicInfo.let { Triple(it.modelName, it.imei ?: it.serialNumber, test.batteryStatusInfo.health) }
                null -> null
            }
            // Without a test nothing is drawn here, so the section stays empty until the read or
            // the timeout placeholder fills state.test.
            basic?.let { (model, id, battery) ->
                Text("$model", style = MaterialTheme.typography.titleMedium)
                // Shows "-" when both IMEI and serial number are null. Tapping the line calls
                // onCopyId.
                Text("${MR.strings.base_alert_imei.localized()}: ${id ?: "-"}", modifier = Modifier.clickable { screenModel.onCopyId() })
                Text("${MR.strings.battery_info.localized()}: ${battery ?: "-"}")
            }
            // Each state flag shows ✓ when true and … when false. The order matches the order of
            // the checks in the effect above.
            listOf(
                MR.strings.checkins_device_info to state.deviceInfo,
                MR.strings.battery_info to state.batteryInfo,
                MR.strings.checkins_device_account_lock to state.accountLock,
                MR.strings.checkins_device_internal_tests to state.internalTest,
            ).forEach { (label, done) -> Text("${if (done) "✓" else "…"} ${label.localized()}") }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                BorderButton(text = MR.strings.checkins_device_info_back.localized(), onClick = { pop?.invoke() })
                // An already checked-in phone goes to addCheckinTest, any other state to onFinish.
                // Either button stays disabled until a test exists and the internal test flag is
                // true.
                if (deviceState == DeviceState.DeviceAlreadyCheckedIn) {
                    ThemeButton(
                        onClick = { screenModel.addCheckinTest() },
                        text = MR.strings.checkins_device_info_continue.localized(),
                        enabled = state.test != null && state.internalTest
                    )
                } else {
                    ThemeButton(
                        onClick = { screenModel.onFinish() },
                        text = MR.strings.checkins_device_info_continue.localized(),
                        enabled = state.test != null && state.internalTest
                    )
                }
            }
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The hover image is used only while focused and only if it is set. For example,
            // focused with assetHoverPath null shows assetPath, and the background shows when both
            // are null.
            val ad = if (state.isFocused) state.assetHoverPath ?: state.assetPath else state.assetPath
            (ad ?: state.backgroundPath)?.let {
                Image(bitmap = it, contentDescription = null, modifier = Modifier.clickable { screenModel.onAdClick() })
            }
            // The QR code appears only once state.qrCode is set, at a fixed 120 dp.
            state.qrCode?.let { Image(bitmap = it, contentDescription = null, modifier = Modifier.size(120.dp)) }
        }
    }
}
