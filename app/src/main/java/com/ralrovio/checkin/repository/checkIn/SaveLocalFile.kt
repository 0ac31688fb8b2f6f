/*
 * Follows the same save flow as the photo writer: bytes go to assets/checkin-files under the
 * trimmed resources path on the IO dispatcher. It returns the absolute path, or an empty string on
 * a rejected name, a ServiceException or an IOException, each of which is logged as a warning.
 */
package com.ralrovio.checkin.repository.checkIn

import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

suspend fun CheckInRepository.saveLocalFileWork(resourcesPath: String, fileName: String, content: ByteArray): String {
    return withContext(Dispatchers.IO) {
        try {
            val processedPath = resourcesPath.trim()
            val baseDir = File("$processedPath/assets/checkin-files")
            val fileToSve = File("$processedPath/assets/checkin-files/${fileName}")
            // Appending the separator makes the base folder itself fail the check, so only files
            // strictly inside it are written.
            if (!fileToSve.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
                return@withContext ""
            }

            val parentFile = fileToSve.parentFile
            // Missing intermediate folders are created first so that writeBytes has a directory to
            // write into.
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }

            // Writes file with specified bytes.
            fileToSve.writeBytes(content)

            fileToSve.absolutePath
        } catch (e: ServiceException) {
            logger.log(level = Logger.Level.WARN, tag = logger.tag, throwable = e) { "Unexpected error message" }
            ""
        } catch (e: IOException) {
            logger.log(level = Logger.Level.WARN, tag = logger.tag, throwable = e) { "Unexpected error message" }
            ""
        }
    }
}
