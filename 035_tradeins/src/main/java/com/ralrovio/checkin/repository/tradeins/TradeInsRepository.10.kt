package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinQuoteStatuses
import com.adcentral.client.model.tradeins.BuyBack
import com.adcentral.client.model.tradeins.TradeInPricing
import com.adcentral.client.model.tradeins.TradeinQuote
import com.adcentral.client.model.tradeins.TradeinStoreSettings
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.tradeins.SendQuoteRequest
import com.ralrovio.logger.Logger

class TradeInsRepository(
        internal val apiClient: CheckInServiceClient,
        internal val pgTradeInClient: TradeInClient,
        private val pgDeviceClient: DeviceClient
) : BaseRepository() {

    companion object {
        private lateinit var logger: Logger
    }

    /**
     * Only AdCentralClientException is turned into a null result. Other exceptions propagate, as
     * they do from the methods without a try block.
     */
    suspend fun cancelTradeIn(id: Int, cancellationDetails: String): BuyBack? = withRepositoryContext {
        try {
            pgTradeInClient.cancelTradeIn(id, cancellationDetails)
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    suspend fun getTradeinPricing(countryCode: String, carrierMode: DeviceCarrierModes, grade: TradeinGradingTypes, organizationId: Int, deviceModelCapacityId: Int): TradeInPricing? {
        return apiClient.buyback.getTradeinPricingByGrade(
                countryCode,
                carrierMode,
                grade,
                organizationId,
                deviceModelCapacityId
        )
    }

    suspend fun getTradeinStoreSettings(storeId: Int): TradeinStoreSettings? {
        return pgTradeInClient.getTradeinStoreSettings(storeId)
    }

    suspend fun createOrUpdateTradeinQuoteSettings(tradeinStoreSettings: TradeinStoreSettings): Int? {
        return pgTradeInClient.createOrUpdateTradeinStoreSettings(tradeinStoreSettings)
    }

    suspend fun sendQuote(quote: SendQuoteRequest): TradeinQuote? {
        return apiClient.buyback.sendQuote(quote)
    }

    suspend fun getQuotes(storeId: Int): List<TradeinQuote>? {
        return pgTradeInClient.getQuotes(storeId)
    }

    /**
     * The client takes the query before the store id, so the two parameters swap places here. Keep
     * that order when editing, because a mismatched string argument would not compile but a
     * reordered Int would.
     */
    suspend fun searchQuotes(storeId: Int, query: String, statuses: List<TradeinQuoteStatuses>, limit: Int, offset: Int): List<TradeinQuote>? {
        return pgTradeInClient.searchQuotes(query, storeId, statuses, limit, offset)
    }

    /**
     * A null return means the lookup failed with AdCentralClientException, not that the customer
     * has no quotes.
     */
    suspend fun getQuotesForCustomer(customerId: Int): List<TradeinQuote>?
            = withRepositoryContext {
        try {
            pgTradeInClient.getQuotesForCustomer(customerId)
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * Unit means the conversion call finished; null means an AdCentralClientException was caught
     * and logged. Any other exception reaches the caller.
     */
    suspend fun setQuoteAsConverted(tradeInId: Int, deviceModel: DeviceModel?, deviceCapacity: DeviceModelCapacity?, deviceCarrierMode: DeviceCarrierModes?): Unit?
            = withRepositoryContext { try { pgTradeInClient.setQuoteAsConverted(tradeInId, deviceModel, deviceCapacity, deviceCarrierMode) } catch (e: AdCentralClientException) { logger.w(e) { "Unexpected error message" } ; null } }

    suspend fun getTradeinTopPricing(countryCode: String, organizationId: Int, modelId: Int, carrierMode: DeviceCarrierModes?, deviceModelCapacityId: Int?): TradeInPricing? {
        return apiClient.buyback.getTradeinTopPricing(countryCode, organizationId, modelId, carrierMode, deviceModelCapacityId)
    }

    // Returns the saved device test id after linking it to the trade-in
    suspend fun createTradeInTest(storeId: Int, tradeInId: Int, deviceTest: DeviceTest): Int? = withRepositoryContext {
        // The link is made only when the device test save returns an id. A null save links nothing
        // and returns null. If linking throws, the saved test stays without a link, and the result
        // of the link call is ignored.
        pgDeviceClient.createOrUpdateDeviceTest(deviceTest)?.also { testResult ->
            pgTradeInClient.createOrUpdateTradeinTestRelationship(storeId, tradeInId, testResult)
        }
    }

    suspend fun findDeviceTest(deviceTestId: Int) = withRepositoryContext {
        pgDeviceClient.getDeviceTest(deviceTestId)
    }
}
