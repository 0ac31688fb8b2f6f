/*
 * Decodes an image file into a Compose ImageBitmap through Skia, and falls back to the bundled
 * broken-image resource when the file is missing or decoding throws IllegalArgumentException.
 */
package com.ralrovio.checkin.base.util

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.ralrovio.checkin.base.compose.imageFromResource
import java.io.File
import java.io.FileInputStream
import org.jetbrains.skia.Image

fun loadImageBitmap(path: String): ImageBitmap {
    return try {
        if (File(path).exists()) {
            FileInputStream(File(path)).use { fis ->
                val fileToByteArray = fis.readAllBytes()
                Image.makeFromEncoded(
                    fileToByteArray
                ).toComposeImageBitmap()
            }
        } else {
            imageFromResource("images/broken-image.png")
        }
    } catch (e: IllegalArgumentException) {
        imageFromResource("images/broken-image.png")
    }
}
