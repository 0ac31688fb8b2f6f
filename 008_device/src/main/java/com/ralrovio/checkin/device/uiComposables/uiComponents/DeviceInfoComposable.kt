package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.ralrovio.iosdevicetester.BasicInfoPresentation

// Keeps the latest screenshot in state and lays out the device and telephony info rows.
@Composable
fun DeviceInfoComposable(deviceInfo: BasicInfoPresentation, screenshot: ImageBitmap) {
    val image = remember { mutableStateOf(screenshot) }
    image.value = screenshot
    Row(modifier = Modifier.padding(20.dp, 20.dp, 20.dp, 5.dp)) {
        // Weights 2 and 1 split the remaining width so device info gets two thirds and telephony
        // info one third; changing either weight shifts that ratio.
        Row(Modifier.weight(2F)) {
                DeviceInfo(deviceInfo)
            }
        Row(Modifier.weight(1F)) {
            TelephonyInfoComposable(deviceInfo)
        }
    }
}
