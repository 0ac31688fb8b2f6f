/*
 * Holds shared helpers for loading and visibility, plus a QR code renderer. The spinner and the
 * toggle are stateless composables driven only by their arguments. generateQRCode is a plain
 * function that encodes text with ZXing, paints the result into an AWT image pixel by pixel, and
 * converts that image for Compose.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage

/** Full-size spinner shown while a screen loads. */
@Composable
fun LoadingComposableUI() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Color(0xFF626FF5))
    }
}

/** Shows [content] while [toggle] (or [expand]/[toggleState]) is true, expanding and fading. */
@Composable
fun ToggleComposable(
    toggle: Boolean = false,
    expand: Boolean? = null,
    toggleState: Boolean? = null,
    fadeIn: EnterTransition = fadeIn() + expandVertically(),
    fadeOut: ExitTransition = fadeOut() + shrinkVertically(),
    content: @Composable () -> Unit
) {
    // The first non-null of expand, then toggleState, decides visibility, and toggle is used only
    // when both are null. For example, expand = false with toggle = true stays hidden.
    AnimatedVisibility(visible = expand ?: toggleState ?: toggle, enter = fadeIn, exit = fadeOut) { content() }
}

/** QR code of [text] as a 300x300 black-on-white image; null for a null or blank text. */
fun generateQRCode(text: String?, size: Int = 300): ImageBitmap? {
    // Empty or whitespace-only text returns null before any encoding, so callers must handle a
    // missing image.
    if (text.isNullOrBlank()) return null
    // The writer is asked for a size-by-size bit matrix, so its indexes match the image pixels set
    // below.
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
    // Each set bit becomes a black pixel and each clear bit a white one. That is size squared
    // setRGB calls, which is 90,000 at the default of 300.
    for (x in 0 until size) for (y in 0 until size) image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
    return image.toComposeImageBitmap()
}
