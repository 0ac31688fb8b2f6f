/*
 * Wraps native AWT file dialogs as Compose windows for three tasks: choosing a save location,
 * picking files, and picking a folder. Each dialog reports its result through a callback. A local
 * hasSubmitted flag is shared by the setVisible override and a windowClosed listener, so whichever
 * runs first reports the result and the other does nothing. Picked files are read fully into
 * FileData, and image dimensions are read from format metadata. A picked folder becomes a list of
 * the regular files beneath it. AwtWindow creates each dialog and disposes it with
 * FileDialog::dispose.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.AwtWindow
import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.utils.FileData
import com.ralrovio.checkin.server.model.utils.ImageDataFile
import java.awt.Dimension
import java.awt.FileDialog
import java.awt.Frame
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.io.File
import java.io.FileInputStream
import java.io.FilenameFilter
import javax.imageio.ImageIO

@Composable
fun SaveDialog(
    defaultFileName: String,
    onCloseRequest: (Directory: String?, File: String?) -> Unit
) = AwtWindow(
    create = {
        var hasSubmitted = false

        val parent: Frame? = null
        val osName: String = System.getProperty("os.name")
        val isWindows = osName.startsWith("windows", ignoreCase = true)
        object : FileDialog(parent, MR.strings.base_save_location.localized(), SAVE) {
            override fun setVisible(value: Boolean) {
                // The default name is filled in only when the name field is empty, so a name the
                // user typed is kept. On Windows it is set only when the dialog is being shown; on
                // other systems it is set on every call.
                if (this.file.isNullOrBlank()) {
                    if (isWindows) {
                        if (value) {
                            this.setFile(defaultFileName)
                        }
                    } else {
                        this.setFile(defaultFileName)
                    }
                }
                super.setVisible(value)
                // The result is reported only when the dialog is being hidden, and hasSubmitted
                // keeps the windowClosed listener from reporting it a second time.
                if (!value && !hasSubmitted) {
                    hasSubmitted = true
                    onCloseRequest(this.directory, this.file)
                }
            }
        }.apply {
            this.addWindowListener(object : WindowAdapter() {
                override fun windowClosed(e: WindowEvent) {
                    super.windowClosed(e)
                    if (!hasSubmitted) {
                        hasSubmitted = true
                        onCloseRequest(this@apply.directory, this@apply.file)
                    }
                }
            })
        }
    },
    dispose = FileDialog::dispose
)

/**
 * Dùng ImageIO metadata reader để đọc page 0 mà *không* decode pixel data.
 * Trả về `null` nếu không có reader phù hợp với format của file.
 */
private fun probeImageSize(file: File): Dimension? =
    ImageIO.createImageInputStream(file)?.use { iis ->
        val readers = ImageIO.getImageReaders(iis)
        // Returns null when no reader recognises the format, so non-image files get no imageData.
        if (!readers.hasNext()) return null
        val reader = readers.next()
        try {
            reader.setInput(iis)
            // Only page 0's width and height are read, so pixel data is never decoded.
            Dimension(reader.getWidth(0), reader.getHeight(0))
        } catch (e: Exception) {
            // Any read failure gives null, so a broken image still becomes FileData, just without
            // dimensions.
            null
        } finally {
            // Runs on both success and failure, releasing the reader before the stream is closed
            // by use.
            reader.dispose()
        }
    }

@Composable
fun FileChooserDialog(
    allowedExtensions: List<String>,
    isMultiMode: Boolean = true,
    onCloseRequest: (Files: List<FileData>?) -> Unit
) = AwtWindow(
    create = {
        var hasSubmitted = false

        val parent: Frame? = null
        object : FileDialog(parent, MR.strings.base_chooser_file.localized(), LOAD) {
            override fun setVisible(value: Boolean) {
                // Mode and filter are reapplied on every call before the dialog is shown. The
                // filter's match is case-sensitive: "png" accepts "a.png" but not "a.PNG".
                this.isMultipleMode = isMultiMode
                this.filenameFilter = FilenameFilter { _, name ->
                    allowedExtensions.any { extension -> name.endsWith(extension) }
                }
                super.setVisible(value)
                if (!value && !hasSubmitted) {
                    hasSubmitted = true
                    // A cancelled dialog leaves directory and file null, and the callback then
                    // gets null rather than an empty list.
                    if (this.directory != null && this.file != null) {
                        // toSet drops any duplicate File entries before they are read.
                        val files = this.files.toSet()
                        reportFiles(onCloseRequest, files)
                    } else {
                        onCloseRequest(null)
                    }
                }
            }
        }.apply {
            this.addWindowListener(object : WindowAdapter() {
                override fun windowClosed(e: WindowEvent) {
                    super.windowClosed(e)
                    if (!hasSubmitted) {
                        hasSubmitted = true
                        if (this@apply.directory != null && this@apply.file != null) {
                            val files = this@apply.files.toSet()
                            reportFiles(onCloseRequest, files)
                        } else {
                            onCloseRequest(null)
                        }
                    }
                }
            })
        }
    },
    dispose = FileDialog::dispose
)

@Composable
fun DirectoryChooserDialog(onCloseRequest: (String, Files: List<File>?) -> Unit) = AwtWindow(
    create = {
        var hasSubmitted = false

        val parent: Frame? = null
        System.setProperty("apple.awt.fileDialogForDirectories", "true")
        object : FileDialog(parent, MR.strings.base_chooser_file.localized(), LOAD) {
            override fun setVisible(value: Boolean) {
                super.setVisible(value)
                if (!value && !hasSubmitted) {
                    hasSubmitted = true
                    if (this.directory.isNullOrBlank().not()) {
                        // The folder path is built by joining the two strings, for example
                        // "/home/a/" plus "Photos" gives "/home/a/Photos", and that path is then
                        // walked recursively.
                        onCloseRequest(this.directory + this.file, listFilesRecursive(this.directory + this.file))
                    } else {
                        // A blank directory counts as a cancel and reports an empty path with a
                        // null list.
                        onCloseRequest("", null)
                    }
                }
            }
        }.apply {
            this.addWindowListener(object : WindowAdapter() {
                override fun windowClosed(e: WindowEvent) {
                    super.windowClosed(e)
                    if (!hasSubmitted) {
                        hasSubmitted = true
                        if (this@apply.directory.isNullOrBlank().not()) {
                            onCloseRequest(
                                this@apply.directory + this@apply.file,
                                listFilesRecursive(this@apply.directory + this@apply.file)
                            )
                        } else {
                            onCloseRequest("", null)
                        }
                    }
                }
            })
        }
    },
    dispose = FileDialog::dispose
)

/**
 * Loads the entire file into memory at once.
 */
fun getFileByteArray(file: File): ByteArray = FileInputStream(file).use { it.readBytes() }

/** Map sang FileData + đẩy lên callback */
private fun reportFiles(onCloseRequest: (List<FileData>?) -> Unit, files: Set<File>) {
    // Missing files are skipped, and runCatching drops any file whose read fails, so the list may
    // be shorter than the selection.
    val destination = files
        .filter { it.exists() }
        .mapNotNull { file ->
            runCatching {
                FileData(
                    name = file.name,
                    path = file.absolutePath,
                    content = getFileByteArray(file),
                    sizeMb = file.length().toDouble() / (1024 * 1024),
                    extension = file.extension,
                    imageData = probeImageSize(file)?.let { ImageDataFile(it.width, it.height) }
                )
            }.getOrNull()
        }

    // Reports a list even when every file was skipped, so the callback gets an empty list, not
    // null.
    onCloseRequest(destination)
}

/**
 * Walks depth-first and returns only regular files, never folders. A path that listFiles cannot
 * read yields no entries.
 */
private fun listFilesRecursive(path : String) : List<File> {
    val folder = File(path)
    val files = arrayListOf<File>()
    folder.listFiles()?.forEach {
        if (it.isDirectory) {
            files.addAll(listFilesRecursive(it.absolutePath))
        }
        if (it.isFile) {
            files.add(it)
        }
    }
    return files.toList()
}
