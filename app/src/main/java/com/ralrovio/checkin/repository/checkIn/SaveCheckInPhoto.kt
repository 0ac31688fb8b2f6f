/*
 * Writes check-in photo bytes under the assets/checkin-files folder of a trimmed resources path on
 * the IO dispatcher. It returns the saved file's absolute path, or an empty string when the name
 * leads outside that folder or a ServiceException is thrown.
 */
package com.ralrovio.checkin.repository.checkIn

import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun CheckInRepository.saveCheckInPhoto(resourcesPath: String, fileName: String, content: ByteArray): String {
    return withContext(Dispatchers.IO) {
        try {
            val processedPath = resourcesPath.trim()
            val baseDir = File("$processedPath/assets/checkin-files")
            val fileToSve = File("$processedPath/assets/checkin-files/${fileName}")
            // Canonical paths resolve '..' segments. A name like '../x.jpg' therefore lands in
            // assets, misses the base-plus-separator prefix and returns an empty result without
            // writing.
            if (!fileToSve.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
                return@withContext ""
            }

            val parentFile = fileToSve.parentFile
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }

            // Writes file with specified bytes.
            fileToSve.writeBytes(content)

            fileToSve.absolutePath
        } catch (e: ServiceException) {
            logger.log(level = Logger.Level.WARN, tag = logger.tag, throwable = e) { "Unexpected error message" }
            ""
        }
    }
}
