/*
 * Draws a two-line block of white text: a medium-weight headline and a smaller hint below it. It
 * sets no background of its own, so the colour behind it must come from the caller.
 */
package com.ralrovio.checkin.device.uiComposables.layouts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

/**
 * Content of the blue banner shown in the top slot when no status bar is showing.
 */
@Composable
fun FeatureDevice() {
    // Arrangement.Center has an effect only when the parent gives this column more height than the
    // two lines need. The padding has no bottom inset.
    Column(modifier = Modifier.padding(start = 20.dp, top = 10.dp, end = 20.dp), verticalArrangement = Arrangement.Center) {
        Text(text = "Connect a device to start", color = Color.White, fontSize = 16.sp, fontFamily = Poppins.medium)
        Text(text = "Plug the phone in with a USB cable and trust this computer.", color = Color.White,
            fontSize = 12.sp, fontFamily = Poppins.normal)
    }
}
