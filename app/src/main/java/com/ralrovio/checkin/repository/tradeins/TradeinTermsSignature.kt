/*
 * Fetches the terms-signature bytes for one buyback and stores them on disk, trimming the base
 * path and creating the folder before writing. Only ServiceException is caught, so an IOException
 * from writing reaches the caller instead of becoming an empty string.
 */
package com.ralrovio.checkin.repository.tradeins

import com.ralrovio.checkin.repository.tradeins.TradeInsRepository.Companion.logger
import com.ralrovio.checkin.client.ServiceException
import java.io.File

/**
 * Same as the contract signature but saved as <uuid>-terms.png; returns an empty string on
 * ServiceException.
 */
suspend fun TradeInsRepository.getTradeinTermsSignature(resourcesPath: String, buybackUuid: String) : String {
    return try {
        val processedPath = resourcesPath.trim()

        val fileToSve = File("${processedPath}/assets/signature-files/${buybackUuid}-terms.png")
        val parentFile = fileToSve.parentFile
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }

        // The API call runs before the file is opened, so a failed download leaves any earlier
        // terms image untouched.
        fileToSve.writeBytes(apiClient.buyback.getSignatureTermsImage(buybackUuid))

        fileToSve.absolutePath
    } catch (e: ServiceException) {
        logger.e { "Couldn't get signature image" }
        ""
    }
}
