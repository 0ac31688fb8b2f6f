package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.tradeins.BuyBack
import com.adcentral.client.model.tradeins.BuyBackActivityFeed
import com.adcentral.client.model.tradeins.BuyBackActivityFeedItem
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.IosDeviceCosmeticTestsInfo
import com.ralrovio.logger.Logger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import java.util.NoSuchElementException

// Decodes a buyback's manual, external and cosmetic test data, and reads, looks up and creates
// buy-back activity feed entries, logging client failures as warnings and returning null.
class TradeInsRepository(
    private val pgTradeInClient: TradeInClient
) : BaseRepository() {
    companion object {
        /**
         * Here this is the companion object, not a repository instance.
         */
        private val logger = Logger(this)
    }

    fun getManualTestInfo(buyback: BuyBack): DeviceManualDiagnosticsInfo.IOS? {
        // A missing testManual gives null, but JSON that does not fit
        // DeviceManualDiagnosticsInfo.IOS makes the decode throw, and that is not caught here.
        return buyback.testManual?.let {
            Json.decodeFromJsonElement<DeviceManualDiagnosticsInfo.IOS>(it)
        }
    }

    fun getExternalDiagnosticTestInfo(buyback: BuyBack): DeviceExternalDiagnosticsInfo? {
        // Null only when testExternal is absent; any failure inside deserialize is not caught
        // here.
        return buyback.testExternal?.let { DeviceExternalDiagnosticsInfo.deserialize(it) }
    }

    fun getCosmeticTestInfo(buyback: BuyBack): IosDeviceCosmeticTestsInfo? {
        // As with the manual tests, only absent data yields null; a decode failure propagates to
        // the caller.
        return buyback.testCosmetics?.let {
            Json.decodeFromJsonElement<IosDeviceCosmeticTestsInfo>(it)
        }
    }

    /**
     * Fetches a list of BuyBackActivityFeed objects from the trade-in client based on the given parameters.
     *
     * @param buybackId The unique identifier of the buyback.
     * @param offset The offset from which to start fetching feeds.
     * @param limit The maximum number of feeds to fetch.
     * @return A list of BuyBackActivityFeed objects, or null if the client call fails.
     */
    suspend fun getBuyBackActivityFeeds(
        buybackId: Int,
        offset: Int,
        limit: Int
    ): List<BuyBackActivityFeed>? = withRepositoryContext {
        try {
            pgTradeInClient.getBuyBackActivityFeeds(
                buybackId,
                offset,
                limit,
            )
        } catch (e: AdCentralClientException) {
            logger.w(throwable = e) { "Unexpected error message" }
            null
        } catch (e: NoSuchElementException) {
            logger.w(throwable = e) { "Unexpected error message" }
            null
        }
    }

    suspend fun getBuyBackActivityFeedByPhotoId(id: String): BuyBackActivityFeed? =
        withRepositoryContext {
            try {
                pgTradeInClient.getBuyBackActivityFeedByPhotoId(id)
            } catch (e: AdCentralClientException) {
                logger.w(throwable = e) { "Unexpected error message" }
                null
            }
        }

    suspend fun getBuyBackActivityFeedById(id: String): BuyBackActivityFeed? =
        withRepositoryContext {
            try {
                pgTradeInClient.getBuyBackActivityFeedById(id)
            } catch (e: AdCentralClientException) {
                logger.w(throwable = e) { "Unexpected error message" }
                null
            }
        }

    suspend fun createBuyBackActivityFeed(
        buybackId: Int,
        data: BuyBackActivityFeedItem,
        userId: String,
        storeId: Int
    ): Pair<String, String>? = withRepositoryContext {
        try {
            pgTradeInClient.createBuyBackActivityFeed(buybackId, data, userId, storeId)
        } catch (e: AdCentralClientException) {
            logger.w(throwable = e) { "Unexpected error message" }
            null
        }
    }

}
