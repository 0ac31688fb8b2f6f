// Stand-in for the outside library com.ralrovio.camera (a plain camera: its pictures are image files, not a device).
package com.ralrovio.camera

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.ralrovio.iosdevicetester.CameraDevice
import java.awt.Color
import java.awt.Font
import java.awt.GradientPaint
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalTime
import javax.imageio.ImageIO
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * One camera. Its picture is the image file named by the system property `checkin.camera.image`, or,
 * without it, a small generated picture showing the time it was taken.
 */
object Camera {
    private val device = CameraDevice(id = "camera-0", name = "Camera")

    @Volatile
    private var openedId: String? = null

    fun listCameras(): List<CameraDevice>? = listOf(device)

    fun openCamera(id: String, name: String?, socketPath: String) {
        openedId = id.takeIf { it == device.id }
    }

    /** Emits the current picture while the camera is open and null while it is not, until cancelled. */
    fun startPreview(output: String): Flow<ImageBitmap?> = flow {
        var shown: String? = null
        var first = true
        while (true) {
            val id = openedId
            if (first || id != shown) emit(id?.let { picture().toComposeImageBitmap() })
            first = false
            shown = id
            delay(250)
        }
    }

    /** Takes a picture into the PNG file [fileName]. */
    fun savePhoto(fileName: String) {
        check(openedId != null) { "No camera is open" }
        val file = File(fileName).absoluteFile
        file.parentFile?.mkdirs()
        ImageIO.write(picture(), "png", file)
    }

    fun closeCamera() {
        openedId = null
    }

    private fun picture(): BufferedImage =
        System.getProperty("checkin.camera.image")?.let { File(it) }?.takeIf { it.isFile }?.let(ImageIO::read)
            ?: BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB).also { image ->
                val g = image.createGraphics()
                g.paint = GradientPaint(0f, 0f, Color(40, 70, 110), 320f, 240f, Color(150, 190, 220))
                g.fillRect(0, 0, 320, 240)
                g.color = Color.WHITE
                g.font = Font(Font.SANS_SERIF, Font.BOLD, 22)
                g.drawString(LocalTime.now().withNano(0).toString(), 110, 128)
                g.dispose()
            }
}
