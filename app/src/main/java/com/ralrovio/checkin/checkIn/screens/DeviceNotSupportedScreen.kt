/*
 * Shows a fixed-size popup that tells the user this device cannot go on to testing. Its single
 * button hands control back to the caller through onClose, which is the only way the screen reacts
 * to the user.
 */
package com.ralrovio.checkin.checkIn.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.util.Roboto

/**
 * onClose is called only from the button. The popup's own dismiss handler is empty, so outside
 * taps or back gestures routed through onDismiss do nothing.
 */
@Composable
fun DeviceNotSupportedScreen(onClose:()->Unit) {
    // The outer column fills the screen and centres the popup both ways, so the 277 by 421 dp box
    // stays in the middle on any screen size.
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // visible is fixed to true, so the popup shows whenever this composable is in composition.
        // The caller hides it by no longer composing this screen, for example from its onClose
        // handler.
        PopupUI(
            visible = true,
            onDismiss = {},
            width = 277.dp,
            height = 421.dp
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Image(
                    painter = svgResource("icons/device-not-supported.svg"),
                    "",
                )

                Text(
                    text = "Device not supported!",
                    modifier = Modifier.padding(5.dp),
                    color = Color(0xFF434343),
                    fontSize = 19.sp,
                    fontFamily = Roboto.regular,
                    fontWeight = FontWeight(500),
                    textAlign = TextAlign.Center
                )

                // The escape is a typographic apostrophe. The \n forces the break after "We are",
                // on top of any wrapping within the popup width.
                Text(
                    text = "This device can\u2019t proceed to testing. We are\ncurrently working on supporting new devices!",
                    modifier = Modifier.padding(5.dp),
                    color = Color(0xFF777777),
                    fontSize = 15.sp,
                    fontFamily = Roboto.regular,
                    fontWeight = FontWeight(400),
                    textAlign = TextAlign.Center
                )

                Row(
                    modifier = Modifier.padding(5.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // enabled is always true, so every press calls onClose directly, with no guard
                    // against repeated taps.
                    TableButton(onClick = onClose, text = "Thank You!", width = 170.dp, height = 50.dp, padding = PaddingValues(5.dp), enabled = true)
                }
            }
        }
    }
}
