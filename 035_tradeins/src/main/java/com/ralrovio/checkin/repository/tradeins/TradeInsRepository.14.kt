package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.tradeins.BuyBack
import com.adcentral.client.model.tradeins.TradeInCampaign
import com.adcentral.client.model.tradeins.TradeinDeviceCampaign
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.gsm.client.BurnImeiRequest
import com.ralrovio.logger.Logger

// Trade-in calls that go through the repository context: grade updates,
// campaign search, lookup, creation, the Samsung IMEI status and burn
// requests, and the contract signature template.
class TradeInsRepository(
    private val apiClient: CheckInServiceClient,
    private val pgTradeInClient: TradeInClient
) : BaseRepository() {

    suspend fun updateTradeInGrade(
        id: Int,
        grade: String,
        guaranteedPrice: Double
    ): BuyBack = withRepositoryContext {
        pgTradeInClient.updateTradeInGrade(id, grade, guaranteedPrice)
    }

    suspend fun searchDeviceCampaigns(
        storeId: Int,
        organizationId: Int,
        countryCode: String,
        deviceBrand: String,
        deviceModel: String,
        deviceCapacity: String,
        search: String?,
        first: Int,
        offset: Int,
        deviceType: DeviceTypes? = null
    ): List<TradeinDeviceCampaign> = withRepositoryContext {
        // Paging values and the optional device type are passed through unchanged; this layer adds
        // no defaults or checks.
        pgTradeInClient.searchDeviceCampaigns(
            storeId,
            organizationId,
            countryCode,
            deviceBrand,
            deviceModel,
            deviceCapacity,
            search,
            first,
            offset,
            deviceType
        )
    }

    suspend fun getTradeinCampaign(buybackId: Int): TradeInCampaign = withRepositoryContext {
        pgTradeInClient.getTradeInCampaign(buybackId)
    }

    /**
     * A ServiceException is logged and turned into false, so callers cannot tell a negative status
     * from a failed call.
     */
    suspend fun getSamsungImeiStatus(imei: String): Boolean = withRepositoryContext {
        try {
            apiClient.buyback.getSamsungImeiStatus(imei)
        } catch (exception: ServiceException) {
            // Only the cause's message is logged, which is null when the exception has no cause.
            logger.e(exception.cause?.message)
            false
        }
    }

    /**
     * A failed burn request is logged and swallowed, so this returns normally whether or not the
     * burn succeeded.
     */
    suspend fun onBurnSamsungImei(request: BurnImeiRequest): Unit = withRepositoryContext {
        try {
            apiClient.buyback.onBurnSamsungImei(request)
        } catch (exception: ServiceException) {
            logger.e(exception.cause?.message)
        }
        // The explicit Unit fixes the block's result as Unit whatever the client call returns.
        Unit
    }

    suspend fun createTradeInCampaign(tradeInCampaign: TradeInCampaign): TradeInCampaign = withRepositoryContext {
        pgTradeInClient.createTradeInCampaign(tradeInCampaign)
    }

    /**
     * Fixed HTML with escaped quotes; callers get the same markup every time.
     */
    private fun defaultContractSignatureTemplate(): String {
        return "<div id=\"terms_s_t\">\n        <p class=\"terms-paragraph\">I, the undersigned Seller, agree to sell the above-described personal property for the purchase price and certify that all the information in this document is true and accurate to the best of my knowledge.</p>\n        <p class=\"terms-paragraph\">I, the undersigned Buyer, recognize this document as a receipt for the personal property in exchange for the purchase price. I understand that the personal property is being sold in \"as is\" condition and that after the sale, I will agree not to hold the Seller liable for any found defects.</p>\n    </div>"
    }
}
