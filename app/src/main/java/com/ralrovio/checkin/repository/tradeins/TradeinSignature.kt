/*
 * Downloads a buyback's signature image, saves it as a PNG under the trimmed resources path and
 * returns its absolute path, or an empty string when the service call fails.
 */
package com.ralrovio.checkin.repository.tradeins

import com.ralrovio.checkin.repository.tradeins.TradeInsRepository.Companion.logger
import com.ralrovio.checkin.client.ServiceException
import java.io.File

suspend fun TradeInsRepository.getTradeinSignature(resourcesPath: String, buybackUuid: String) : String {
    return try {
        val processedPath = resourcesPath.trim()

        val fileToSve = File("${processedPath}/assets/signature-files/${buybackUuid}-contract.png")
        val parentFile = fileToSve.parentFile
        // Missing directories are created first because writeBytes cannot create parent folders.
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }

        fileToSve.writeBytes(apiClient.buyback.getSignatureImage(buybackUuid))

        fileToSve.absolutePath
    } catch (e: ServiceException) {
        // The empty string is the failure signal for callers.
        logger.e { "Couldn't get signature image" }

        ""
    }
}
