package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.presentation.device.DeviceTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun Divider() {
    Row(
        modifier = Modifier
            .padding(start = 22.dp, end = 46.dp, top = 21.dp, bottom = 21.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The arguments rule out this file's zero-parameter Divider(), so this call goes to the
        // material Divider and does not recurse.
        Divider(
            modifier = Modifier,
            color = Color(0xFFC4C4C4),
            thickness = 1.dp
        )
    }
}

@Composable
fun CheckInManualTestFormColorComposable(
    value: String,
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?,
    nextFieldFocused: FocusRequester? = null
) {
    // Both values are rebuilt on every recomposition, so they follow only the current
    // manualTest.type.
    val colors = mutableListOf<StringItem>()
    var needsOther by mutableStateOf(false)
    // Any other device type leaves the list empty and needsOther false.
    when (manualTest.type) {
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE, DeviceTypes.OTHER,
        DeviceTypes.TABLET -> {
            // Each item pairs a fixed English string with its localized label.
            colors.addAll(
                listOf(
                    StringItem("Black", stringResource(MR.strings.checkins_device_manual_color_black)),
                    StringItem("White", stringResource(MR.strings.checkins_device_manual_color_white)),
                    StringItem("Blue", stringResource(MR.strings.checkins_device_manual_color_blue)),
                    StringItem("Silver", stringResource(MR.strings.checkins_device_manual_color_silver)),
                    StringItem("Gold", stringResource(MR.strings.checkins_device_manual_color_gold))
                )
            )
            needsOther = true
        }
    }
    val label = "${stringResource(MR.strings.diagnostic_manual_test_device_color)}*"
    val otherHint = stringResource(MR.strings.diagnostic_manual_test_other_color)
    // The change callback is remembered per model and manualTest, so it keeps the same instance
    // across recompositions until either one changes.
    CheckInManualTestFormButtonSelector(
        value = value,
        deviceColor = label,
        otherColor = otherHint,
        items = colors,
        needsOther = needsOther,
        enabled = enabled,
        spacing = 25.dp,
        nextFieldFocused = nextFieldFocused,
        onValueChange = remember(model, manualTest) { { setDeviceColorAutoComplete(it, model, manualTest) } },
    )
}
