// Stand-in for the outside library com.ralrovio.downloader (reading local files and saving them where the user chose).
package com.ralrovio.downloader

import java.io.File

object FileDownloader {
    /** The file's size in megabytes (0 when it does not exist). */
    fun getFileSize(path: String): Double = File(path).length() / (1024.0 * 1024.0)

    /** The file's bytes, or null when there is no such file. */
    fun getFileContent(filePath: String): ByteArray? = File(filePath).takeIf { it.isFile }?.readBytes()

    /**
     * Copies [fileName], looked up in [resourcesPath] (its assets and assets/checkin-files folders
     * first), to [destinationPath] (a file, or a folder to put it in). Returns 1 on success, else 0.
     */
    fun saveFileFromResources(resourcesPath: String, destinationPath: String, fileName: String): Int {
        val names = listOf(fileName, fileName.substringAfter("desktop/"))
        val source = names.flatMap { listOf("assets/checkin-files/$it", "assets/$it", it) }
            .map { File(resourcesPath, it) }.firstOrNull { it.isFile } ?: return 0
        return runCatching {
            val target = File(destinationPath).let { if (it.isDirectory) File(it, source.name) else it }
            target.absoluteFile.parentFile?.mkdirs()
            source.copyTo(target, overwrite = true)
            1
        }.getOrDefault(0)
    }
}
