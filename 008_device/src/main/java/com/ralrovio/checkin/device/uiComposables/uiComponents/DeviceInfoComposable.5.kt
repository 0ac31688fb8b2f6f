package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.device.uiComposables.uiControls.VerticalKeyComposable
import com.ralrovio.iosdevicetester.BasicInfoPresentation

// Telephony content: SIM, carrier lock and IMEI values laid out in three columns that scroll horizontally.
@Composable
private fun TelephonyInfoComposable(deviceInfo: BasicInfoPresentation, scrollState: ScrollState) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Scroll position comes from the caller's ScrollState, so it is kept across recompositions
        // of this content. Padding sits before horizontalScroll, so it stays fixed while the
        // columns move.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth()
                .padding(top = 5.dp, bottom = 5.dp, start = 10.dp, end = 10.dp)
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weights 1, 1 and 1.3 split the row's width among the three columns. With 330dp
            // to share, the first two columns get 100dp each and the IMEI column gets 130dp.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                // SpaceBetween with fillMaxHeight puts the first entry at the top of the column
                // and the second at the bottom. Each column holds exactly two entries.
                VerticalKeyComposable(
                    key = "SIM Card",
                    value = deviceInfo.simCard,
                    true
                )

                VerticalKeyComposable(
                    key = "eSIM",
                    value = deviceInfo.eSim,
                    false
                )
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,

                ) {
                VerticalKeyComposable(
                    key = "Carrier Lock Status",
                    value =deviceInfo.carrierLockStatus,
                    false
                )
                VerticalKeyComposable(
                    key = "Carrier Lock Status",
                    value = deviceInfo.carrierLockStatus2,
                    false
                )
            }
            Column(
                modifier = Modifier
                    .weight(1.3f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                VerticalKeyComposable(
                    key = "IMEI",
                    value = deviceInfo.imei,
                    false
                )
                VerticalKeyComposable(
                    key = "IMEI",
                    value = deviceInfo.imei2,
                    false
                )
            }
        }
    }
}
