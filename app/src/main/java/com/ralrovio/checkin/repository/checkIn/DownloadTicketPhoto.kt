/*
 * Streams a ticket photo from the device API into the checkin-files folder and returns its
 * absolute path, or an empty string on ServiceException.
 */
package com.ralrovio.checkin.repository.checkIn

import com.ralrovio.checkin.client.ServiceException

import java.io.File
import java.io.FileOutputStream

import okio.buffer
import okio.sink

suspend fun CheckInRepository.downloadTicketPhoto(resourcesPath: String, fileName: String, url: String): String {
    return try {
        val platformPath = resourcesPath.trim()
        val fileToSave = File("$platformPath/assets/checkin-files/$fileName")
        // The folder may be missing, for example after deleteCheckInFilesBody, and
        // FileOutputStream cannot create it.
        fileToSave.parentFile.mkdirs()
        // use closes the buffered sink even when the download throws.
        FileOutputStream(fileToSave).sink().buffer().use { sink ->
            apiClient.device.downloadCheckInPhoto(url, sink)
        }
        fileToSave.absolutePath
    } catch (e: ServiceException) {
        CheckInRepository.logger.w(e, message = "Unexpected error message")
        ""
    }
}
