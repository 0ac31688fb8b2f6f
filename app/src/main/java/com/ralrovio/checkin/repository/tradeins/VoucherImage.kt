/*
 * Fetches a trade-in transaction's voucher image, writes it to a PNG named after the transaction
 * under the resources path, and returns that absolute path, or an empty string on service failure.
 */
package com.ralrovio.checkin.repository.tradeins

import com.ralrovio.checkin.repository.tradeins.TradeInsRepository.Companion.logger
import com.ralrovio.checkin.client.ServiceException
import java.io.File

suspend fun TradeInsRepository.getVoucherImage(resourcesPath: String, tradeinTransaction: String) : String {
    return try {
        val processedPath = resourcesPath.trim()

        val fileToSve = File("$processedPath/assets/voucher/${tradeinTransaction}.png")
        val parentFile = fileToSve.parentFile
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }

        // Any existing file for the same transaction is overwritten.
        fileToSve.writeBytes(apiClient.buyback.getVoucherImage(tradeinTransaction))

        fileToSve.absolutePath
    } catch (e: ServiceException) {
        // Only ServiceException is handled; I/O errors from writeBytes reach the caller.
        logger.e { "Couldn't get voucher image" }

        ""
    }
}
