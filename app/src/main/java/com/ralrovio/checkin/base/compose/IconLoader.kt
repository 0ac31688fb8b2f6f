/*
 * Loads an image file from disk into a Compose ImageBitmap. When the path is empty or any step
 * fails, it returns null instead of throwing, and failures are logged with the path.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap

import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import com.ralrovio.logger.Logger

import java.io.File

import javax.imageio.ImageIO

private val logger = Logger("IconLoader")

@Composable
fun IconLoader(iconPath: String): ImageBitmap? {
    // An empty path skips all file access and yields null.
    if (iconPath.isNotEmpty()) {
        try {
            return File(iconPath).let { file ->
                if (Environment.os == OS.WINDOWS) {
                    // On Windows the file is decoded whole with ImageIO.read. A null result, when
                    // no reader fits, throws through !! and is caught below.
                    ImageIO.read(file)!!.toComposeImageBitmap()
                } else {
                    ImageIO.createImageInputStream(file).let { iis ->
                        ImageIO.getImageReaders(iis).next().let { reader ->
                            reader.input = iis
                            // On other systems the first matching reader is used and the final
                            // image is picked. For example, a file holding 3 images gives
                            // getNumImages(true) = 3, so index 2 is read.
                            reader.defaultReadParam.let { readParam ->
                                // read the last image contained in the file
                                reader.getNumImages(true)
                                    .let { reader.read(it - 1, readParam) }!!
                                    .toComposeImageBitmap()
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            // Catching Throwable turns errors as well as exceptions into a logged warning and a
            // null result.
            logger.w(t) { "failed $iconPath ->" }
        }
    }
    return null
}
