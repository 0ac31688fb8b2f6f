package com.ralrovio.checkin.repository.checkIn

import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.adcentral.client.model.payment.PaymentTerminalReaderOsTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.gsm.client.GsmErrorResponse
import com.ralrovio.gsm.client.GsmResponse
import com.ralrovio.logger.Logger

class CheckInRepository(private val apiClient: CheckInServiceClient) : BaseRepository() {

    suspend fun findDeviceGsmData(imei: String): GsmResponse? {
        return withRepositoryContext {
            try {
                val result = apiClient.prolog.findDeviceGsmData(imei)
                return@withRepositoryContext result
            } catch (ex: ServiceException) {
                return@withRepositoryContext GsmErrorResponse(
                    ex.exceptionStatusCode(),
                    MR.strings.notifications_unexpected_error_occurred.localized()
                )
            }
        }
    }

    suspend fun saveCheckInPhoto(resourcesPath: String, fileName: String, content: ByteArray): String {
        return withRepositoryContext {
            // Nothing is caught here, so upload failures reach the caller.
            apiClient.prolog.saveCheckInPhotoBlock(resourcesPath, fileName, content)
        }
    }

    suspend fun getTerminalReaders(storeId: Int): List<PaymentTerminalReaderDB> {
        return withRepositoryContext {
            try {
                // Readers of other OS types are dropped before any detail lookup.
                val readers = apiClient.payments.getReadersByStoreId(storeId)
                    .filter { it.osType == PaymentTerminalReaderOsTypes.STRIPE }
                // Prefer the Stripe terminal details, falling back to the stored reader
                return@withRepositoryContext readers.map {
                    apiClient.payments.getStripeTerminal(terminalId = it.id) ?: it
                }
            } catch (ex: Exception) {
                logger.w("Unexpected error message", ex)
                emptyList()
            }
        }
    }

    suspend fun saveTerminalReader(
        storeId: Int,
        organizationId: Int,
        name: String,
        pairingCode: String
    ): PaymentTerminalReaderDB? {
        return withRepositoryContext {
            try {
                val addedReader = apiClient.payments.registerStripeTerminal(
                    storeId,
                    organizationId,
                    name,
                    pairingCode
                ) ?: return@withRepositoryContext null
                // Prefer the Stripe terminal details, falling back to the registered reader.
                return@withRepositoryContext apiClient.payments.getStripeTerminal(terminalId = addedReader.id)
                    ?: addedReader
            } catch (ex: Exception) {
                logger.w("Unexpected error message", ex)
                null
            }
        }
    }

    companion object {
        private val logger = Logger("CheckInRepository")
    }
}
