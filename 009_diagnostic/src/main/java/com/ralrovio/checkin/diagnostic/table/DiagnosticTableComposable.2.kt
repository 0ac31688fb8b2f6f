package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.two.AR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

// Footer row: a rounded surface showing the state content, followed by the Wi-Fi settings button.
@Composable
fun DiagnosticTableComponent.Model.DiagnosticTableFooter(verticalAlignment: Alignment.Vertical, modifier: Modifier) {
    // Collecting the state here makes the footer recompose on every model change, so the button's
    // border and enabled flag stay current.
    val model by state.subscribeAsState()
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = verticalAlignment,
    ) {
        Column(
            modifier = Modifier.padding(start = 79.dp, end = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The content color equals the surface color, so children using the default content
            // color would draw in the background color.
            Surface(
                shape = RoundedCornerShape(9.dp),
                contentColor = Color(0xFF818CF7),
                color = Color(0xFF818CF7),
            ) {
                DiagnosticTableFooterContent(model)
            }
        }
        // The button sits after the padded column, so the column's end padding sets the gap before
        // it.
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The border color depends on whether Wi-Fi settings already exist, while
            // wifiSettingsEnabled decides separately whether the button accepts clicks.
            BorderButton(
                modifier = Modifier
                    .padding(5.dp)
                    .width(165.dp)
                    .height(38.dp),
                title = stringResource(AR.strings.wifi_set_up),
                onClick = { onShowWifiSettings() },
                shape = RoundedCornerShape(8.dp),
                imageRes = "icons/wifi.svg",
                sizeImage = 18.dp,
                textStyle = CustomColors(
                    textColor = Color.White,
                    borderColor = if (model.wifiSettingsExist) Color(0xFF434343) else Color(0xFFFFC900),
                    labelFont = Roboto.regular,
                    fontSize = 17.sp,
                    lineHeight = 26.sp,
                ),
                selected = false,
                elevation = 10.dp,
                enabled = model.wifiSettingsEnabled,
            )
        }
    }
}
