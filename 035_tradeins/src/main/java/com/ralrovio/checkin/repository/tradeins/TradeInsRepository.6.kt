package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.tradein.TradeinSignatureTypes
import com.adcentral.client.model.tradeins.BuyBackActivityFeed
import com.adcentral.client.model.tradeins.BuyBackActivityFeedItem
import com.adcentral.client.model.tradeins.BuybackImageType
import com.adcentral.client.model.tradeins.Contract
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.utils.FileData
import com.ralrovio.logger.Logger

internal class TradeInsRepository(dependencies: Dependencies) : BaseRepository(dependencies) {
    companion object {
        private val logger by Logger.get()
    }

    /**
     * The service client is resolved on first access, so building the repository does not create
     * it.
     */
    private val apiClient by dependencies.serviceClient

    private val pgTradeInClient = dependencies.pgTradeInClient

    /**
     * Returns null only for AdCentralClientException; other exceptions propagate.
     */
    suspend fun createBuyBackActivityFeedWithoutItem(
        buybackId: Int,
        userId: String,
        storeId: Int,
        feedItem: BuyBackActivityFeedItem
    ): BuyBackActivityFeed? {
        return withRepositoryContext {
            try {
                pgTradeInClient.createBuyBackActivityFeedWithoutItem(
                    buybackId = buybackId,
                    userId = userId,
                    storeId = storeId,
                    feedItem = feedItem
                )
            } catch (e: AdCentralClientException) {
                logger.w(e) { "Unexpected error message" }
                null
            }
        }
    }

    /**
     * The type is used only when marking the image as uploaded, not for the upload itself.
     */
    suspend fun createBuybackImageUpload(
        activityFeedId: String,
        type: BuybackImageType?,
        file: FileData,
        storeId: Int
    ): String? {
        try {
            val response = apiClient.buyback.createBuybackImage(activityFeedId, file, storeId)
            // The image is marked uploaded only after the service has stored it. If marking fails,
            // null is returned even though the upload already succeeded.
            pgTradeInClient.setBuyBackImageUploaded(response.imageFileId, type)
            return response.imageFileId
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            return null
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            return null
        }
    }

    /**
     * Only ServiceException is mapped to null; any other exception reaches the caller.
     */
    suspend fun getBuybackImage(imageFileId: String): ByteArray? {
        try {
            return apiClient.buyback.getBuybackImage(imageFileId)
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            return null
        }
    }

    suspend fun sendContract(buybackUuid: String, phoneCountryCode: String, phoneNumber: String): Boolean? =
        withRepositoryContext {
            // There are three outcomes: the service's own result, null for an expired link, or
            // false for any other ServiceException.
            return@withRepositoryContext try {
                apiClient.buyback.sendBuyBackSms(buybackUuid, phoneCountryCode, phoneNumber)
            } catch (e: ServiceException) {
                if (e is ServiceException.Http && e.statusCode == 400 && e.body == "Sorry, this link is no longer valid") {
                    // An expired contract link is reported as null instead of false
                    return@withRepositoryContext null
                } else {
                    logger.w(e) { "Unexpected error message" }
                }
                // Any failure other than the exact expired-link response ends here as false, after
                // being logged.
                return@withRepositoryContext false
            }
        }

    fun getContractLink(buybackUuid: String): String {
        return apiClient.buyback.getContractLink(buybackUuid)
    }

    suspend fun getContractByBuybackId(buybackId: Int): Contract? {
        return withRepositoryContext {
            try {
                // Only the CONTRACT signature type is looked up.
                pgTradeInClient.getContract(buybackId, TradeinSignatureTypes.CONTRACT)
            } catch (e: AdCentralClientException) {
                logger.w(e) { "Unexpected error message" }
                null
            }
        }
    }

    data class Dependencies(
        val pgTradeInClient: TradeInClient,
        val serviceClient: Lazy<CheckInServiceClient>
    ) : BaseRepository.Dependencies()
}
