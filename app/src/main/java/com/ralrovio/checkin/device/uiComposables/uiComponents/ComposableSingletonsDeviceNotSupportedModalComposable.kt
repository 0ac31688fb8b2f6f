package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

// Shared composable lambdas of the "device not supported" modal
internal object ComposableSingletonsDeviceNotSupportedModalComposable {
    // Label content of the modal's confirmation button
    internal val `lambda$1586423168`: @Composable ((RowScope).() -> Unit) = {
        Text(text = "Thanks!",
                color = Color.White,
                fontSize = 12.sp,
                fontFamily = Poppins.normal,
                textAlign = TextAlign.Center,
                lineHeight = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1)
    }
}
