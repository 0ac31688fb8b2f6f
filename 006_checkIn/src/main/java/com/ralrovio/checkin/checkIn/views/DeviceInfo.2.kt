package com.ralrovio.checkin.checkIn.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.iosdevicetester.DeviceStatusInfo
import com.ralrovio.iosdevicetester.TestStatus

// Left side of the device info: the phone image above the device status.
@Composable
private fun DeviceInfoLeftSide(
    deviceStatus: DeviceStatusInfo.IOS,
    status: TestStatus? = TestStatus.SUCCESS
) {
    Column(
        modifier = Modifier
            .padding(top = 42.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .padding(start = 21.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val painter = svgResource("images/phoneMockBlue.png")
            // With a fixed height and FillHeight, the image is scaled to exactly 230.63dp tall and
            // its width follows the image's aspect ratio.
            Image(
                painter = painter,
                contentDescription = "",
                modifier = Modifier.height(230.63.dp),
                contentScale = ContentScale.FillHeight,
            )
        }
        // The status row sits 30dp below the image and is indented further than it (43dp against
        // 21dp).
        Row(
            modifier = Modifier
                .padding(start = 43.dp, top = 30.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // When the caller omits status it defaults to SUCCESS, but an explicit null is passed
            // to DeviceStatus unchanged.
            DeviceStatus(deviceStatus, status)
        }
    }
}
