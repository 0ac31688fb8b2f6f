package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.two.AR
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import com.ralrovio.checkin.base.uiControls.WifiPasswordInput
import com.ralrovio.checkin.base.uiControls.WifiSsidInput
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun DiagnosticTableComponent.Model.DiagnosticTableComposable() {
    val state by this.state.subscribeAsState()

    // Both fields start empty and live only in this composable, so they survive recomposition but
    // not a configuration change or leaving the screen.
    val wifiSsid = remember { mutableStateOf("") }
    val wifiPassword = remember { mutableStateOf("") }

    // Wifi credential inputs followed by a note about where they are sent
    Fragment0ofSwitchThirdButtonContainer {
        Spacer(modifier = Modifier.height(20.dp))

        WifiSsidInput(
            wifiSsid = wifiSsid.value,
            wrongWifiSsidOrWifiPassword = state.wrongWifiSsidOrWifiPassword,
            onEmpSsidChanged = { wifiSsid.value = it })

        Spacer(modifier = Modifier.height(20.dp))

        // The callback keeps the name onEmpSsidChanged, but here it writes the password state.
        WifiPasswordInput(
            wifiPassword = wifiPassword.value,
            wrongWifiSsidOrWifiPassword = state.wrongWifiSsidOrWifiPassword,
            onEmpSsidChanged = { wifiPassword.value = it })

        Spacer(modifier = Modifier.height(20.dp))

        Text(
            modifier = Modifier.padding(
                start = 20.dp, top = 10.dp,
                end = 20.dp, bottom = 10.dp
            ),
            text = stringResource(AR.strings.these_credentials_will_be_pushed_to_the_device),
            color = Color(0XFF434343),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 2,
        )
    }
}

/**
 * Adds no layout of its own, so children are placed by the caller's layout.
 */
@Composable
private fun Fragment0ofSwitchThirdButtonContainer(
    content: @Composable () -> Unit
) {
    content()
}
