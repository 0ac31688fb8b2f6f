package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradeins.PricingData
import com.adcentral.client.model.tradeins.TradeInPricing
import com.adcentral.client.model.tradeins.TradeinPrice
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.logger.Logger

class TradeInsRepository(
        private val apiClient: CheckInServiceClient,
        private val pgTradeInClient: TradeInClient
) : BaseRepository() {

    suspend fun getPricingByDeviceAndOrganization(
            grade: TradeinGradingTypes,
            organizationId: Int,
            name: String,
            country: String,
            capacity: Int,
            carrierMode: DeviceCarrierModes): List<TradeInPricing>? =
            withRepositoryContext {
                // Only these two client exceptions become null, so null means a failed lookup
                // while an empty list means no prices. Other exceptions propagate.
                try {
                    // If the second call throws after the first succeeds, the partial list is
                    // dropped and the result is null, not a shorter list.
                    val list = mutableListOf<TradeInPricing>()
                    // A null from the organization client counts as no entries. Organization
                    // entries come before default ones, and duplicates are kept.
                    list.addAll(pgTradeInClient.getPricingByDeviceAndOrganization(grade, organizationId, name, country, capacity, carrierMode) ?: emptyList())
                    list.addAll(apiClient.buyback.getTradeinPricing(name, country, capacity, carrierMode))
                    list
                } catch (exception: ServiceException) {
                    logger.w(exception, message = "Unexpected error message")
                    null
                } catch (exception: AdCentralClientException) {
                    logger.w(exception, message = "Unexpected error message")
                    null
                }
            }

    suspend fun getFinalPricing(
            pricingData: PricingData
    ): TradeinPrice? =
            withRepositoryContext {
                try {
                    // The lambda lets the trade-in client fetch default buyback pricing itself.
                    // When it is called is up to that client.
                    pgTradeInClient.getTradeInPricing(pricingData) { name, country, capacity, carrierMode ->
                        apiClient.buyback.getTradeinPricing(name, country, capacity, carrierMode)
                    }
                } catch (exception: ServiceException) {
                    logger.w(exception, message = "Unexpected error message")
                    null
                } catch (exception: AdCentralClientException) {
                    logger.w(exception, message = "Unexpected error message")
                    null
                }
            }

    suspend fun getPricingByDeviceAndOrganization(
        organizationId: Int,
        names: List<String>,
        country: String
    ): Map<String, List<TradeInPricing>>? = withRepositoryContext {
        try {
            val organizationPricing = pgTradeInClient.getPricingsByDeviceAndOrganization(
                organizationId,
                names,
                country
            )
            // Grouping by model name gives default pricing the same keys as the organization map.
            val defaultPricing = apiClient.buyback.getTradeinPricings(names, country)
            // Default pricing replaces the organization entry for the same model name
            organizationPricing + defaultPricing.groupBy { it.modelName }
        } catch (exception: ServiceException) {
            logger.w(exception, message = "Unexpected error message")
            null
        } catch (exception: AdCentralClientException) {
            logger.w(exception, message = "Unexpected error message")
            null
        }
    }

    companion object {
        private val logger = Logger(TradeInsRepository::class.java.simpleName)
    }
}
