/*
 * Saves a byte array into assets/tradein-files under a trimmed base path, creating any missing
 * folders first. ServiceException and IOException are both logged as warnings and turned into an
 * empty string, so callers must treat an empty result as failure.
 */
package com.ralrovio.checkin.repository.tradeins

import com.ralrovio.checkin.repository.tradeins.TradeInsRepository.Companion.logger
import com.ralrovio.checkin.client.ServiceException
import java.io.File
import java.io.IOException

/**
 * Writes content under assets/tradein-files, replacing any same-named file, and returns its
 * absolute path.
 */
suspend fun saveLocalFileContent(resourcesPath: String, fileName: String, content: ByteArray) : String {
    return try {
        val processedPath = resourcesPath.trim()

        // fileName is used as given, so "a/b.pdf" becomes tradein-files/a/b.pdf, and mkdirs below
        // then creates the extra a folder.
        val fileToSve = File("${processedPath}/assets/tradein-files/${fileName}")
        val parentFile = fileToSve.parentFile
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }

        fileToSve.writeBytes(content)

        fileToSve.absolutePath
    } catch (e: ServiceException) {
        logger.w(e) { "Unexpected error message" }

        ""
    } catch (e: IOException) {
        logger.w(e) { "Unexpected error message" }

        ""
    }
}
