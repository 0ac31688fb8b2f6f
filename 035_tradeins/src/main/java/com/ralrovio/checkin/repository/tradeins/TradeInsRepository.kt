package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.tradein.TradeinDeviceStatuses
import com.adcentral.client.model.tradein.TradeinPaymentStatus
import com.adcentral.client.model.tradein.TradeinStatusModes
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.logger.Logger
import kotlinx.datetime.Instant

/**
 * Trade-in and buy-back reads go through pgTradeInClient, each run inside withRepositoryContext.
 */
class TradeInsRepository(internal val apiClient: CheckInServiceClient, internal val pgTradeInClient: TradeInClient, private val pgDeviceClient: DeviceClient) : BaseRepository() {

    companion object {
        internal val logger = Logger(BaseRepository::class.simpleName!!)
        const val TRADE_IN_AD_COIN_COST = 2
    }

    suspend fun getBuyBack(id: String) =
        withRepositoryContext {
            try {
                pgTradeInClient.getBuyBack(id)
            } catch (e: AdCentralClientException) {
                logger.w(e, { "Unexpected error message" })
                // A null result means the client call failed, so callers cannot treat it as an
                // empty result.
                return@withRepositoryContext null
            }
        }

    suspend fun getBuyBacks(storeId: Int, offset: Int, limit: Int) =
        withRepositoryContext {
            try {
                pgTradeInClient.getBuyBacks(storeId, offset, limit)
            } catch (e: AdCentralClientException) {
                logger.w(e, { "Unexpected error message" })
                return@withRepositoryContext null
            }
        }

    /**
     * status and campaignStatus default to null and are passed to the client unchanged.
     */
    suspend fun searchBuyBacks(storeId: Int, offset: Int, limit: Int, query: String, from: Instant, until: Instant, status: List<TradeinStatusModes>? = null, campaignStatus: List<Boolean>? = null) =
        withRepositoryContext {
            try {
                pgTradeInClient.searchBuyBacks(storeId, offset, limit, query, from, until, status, campaignStatus)
            } catch (e: AdCentralClientException) {
                logger.w(e, { "Unexpected error message" })
                return@withRepositoryContext null
            }
        }

    suspend fun getTradeInsByOrganizationId(search: String, organizationId: Int, stores: List<Int>, deviceStatuses: List<TradeinDeviceStatuses>, paymentStatus: List<TradeinPaymentStatus>, statuses: List<String>, to: Instant, since: Instant, first: Int, offset: Int) =
        withRepositoryContext {
            // Unlike the other lookups, this call has no try/catch, so an AdCentralClientException
            // reaches the caller instead of becoming null.
            pgTradeInClient.getTradeInsByOrganizationId(search = search, organizationId = organizationId, stores = stores, deviceStatuses = deviceStatuses, paymentStatus = paymentStatus, statuses = statuses, to = to, since = since, first = first, offset = offset)
        }

    suspend fun getBuyBacksByDate(storeId: Int, from: Instant, until: Instant) =
        withRepositoryContext {
            try {
                pgTradeInClient.getBuyBacksByDate(storeId, from, until)
            } catch (e: AdCentralClientException) {
                logger.w(e, { "Unexpected error message" })
                return@withRepositoryContext null
            }
        }

}
