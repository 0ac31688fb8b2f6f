/*
 * Builds a two-band header where the upper band holds the top bar and the lower band shows either
 * a status bar or a blue rounded card that hosts FeatureDevice. Only showStatus chooses the lower
 * content, and every other parameter is passed straight through to a child composable.
 */
package com.ralrovio.checkin.device.uiComposables.layouts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.device.uiComposables.uiComponents.StatusFloatingBarComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.TopBarComposable

@Composable
fun TopLayoutComposable(
    showStatus: Boolean,
    statusText: String,
    deviceName: String? = null,
    deviceConnected: Boolean,
    progress: Int,
    storeName: String,
    userName: String,
    isBetaAccess: Boolean,
    mode: Int

) {

    Column(
            verticalArrangement = Arrangement.Center
    ) {

        // The weights 1.2 and 0.8 split the height in a 3:2 ratio, so a 200dp column gives 120dp
        // to the top bar and 80dp to the lower band.
        Column(
                modifier = Modifier.weight(1.2f),
                verticalArrangement = Arrangement.Center
        ) {
                TopBarComposable(
                        storeName = storeName,
                        userName = userName,
                        isBetaAccess = isBetaAccess,
                        mode = mode
                )

        }

        Column(
                modifier = Modifier
                        .weight(0.8f)
                        .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
            // statusText, deviceName, deviceConnected and progress are used only in this branch,
            // and a null deviceName is forwarded as is.
            if (showStatus) {
                StatusFloatingBarComposable(
                        statusText,
                        deviceName,
                        deviceConnected,
                        progress
                )
            } else {
                Row(
                        modifier = Modifier
                            .fillMaxWidth()
                ) {
                    // Padding is applied before fillMaxSize, so the card fills the band less 30dp
                    // on each side and 15dp above and below.
                    Surface(
                            modifier = Modifier
                                .padding(start = 30.dp, top = 15.dp, end = 30.dp, bottom = 15.dp)
                                .fillMaxSize(),
                            shape = RoundedCornerShape(5.dp),
                            color = Color(0xFF276CED),
                            elevation = 5.dp

                    ) {
                        FeatureDevice()
                        }
                    }
            }
        }
    }
}
