package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinPaymentStatus
import com.adcentral.client.model.tradein.TradeinPaymentsTransactionTypes
import com.adcentral.client.model.tradeins.TradeInPricing
import com.adcentral.client.model.tradeins.TradeinFiscalCode
import com.adcentral.client.model.tradeins.TradeinPaymentTransaction
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository

/**
 * Reads and writes are split across three clients: pricing and transaction creation go through the
 * check-in buyback API, and trade-in records through pgTradeInClient.
 */
class TradeInsRepository constructor(
        private val apiClient: CheckInServiceClient,
        private val pgTradeInClient: TradeInClient,
        private val pgDeviceClient: DeviceClient
) : BaseRepository() {

    suspend fun getDeviceModel(modelName: String): DeviceModel = withRepositoryContext {
        pgDeviceClient.getDeviceModelByName(modelName)
    }

    suspend fun getDeviceModelCapacities(modelId: Int): List<DeviceModelCapacity> = withRepositoryContext {
        pgDeviceClient.getDeviceModelCapacities(modelId)
    }

    suspend fun createTradeinTransaction(
            storeId: Int,
            tradeinId: Int,
            type: TradeinPaymentsTransactionTypes,
            initialOffer: Double,
            superValue: Double,
            emailRecipient: String? = null,
            additionalDetails: String? = null,
            buybackId: String? = null
    ) {
        // Whatever the buyback call returns is discarded; this method returns Unit.
        withRepositoryContext {
            apiClient.getBuyback().createTradeinTransaction(
                    storeId,
                    tradeinId,
                    type,
                    initialOffer,
                    superValue,
                    emailRecipient,
                    additionalDetails,
                    buybackId
            )
        }
    }

    suspend fun getTradeInPricingModel(
            organizationId: Int,
            countryCode: String,
            brandName: String,
            modelName: String,
            capacity: Int? = null,
            carrierMode: DeviceCarrierModes? = null,
            grade: TradeinGradingTypes? = null
    ): TradeInPricing = withRepositoryContext {
        // The optional capacity, carrierMode and grade are passed through unchanged, including
        // when null.
        apiClient.getBuyback().getTradeInPricingModel(organizationId, countryCode, brandName, modelName, capacity, carrierMode, grade)
    }

    suspend fun getTradeinPaymentsTransaction(storeId: Int, tradeinId: Int): TradeinPaymentTransaction =
            withRepositoryContext {
                pgTradeInClient.getTradeinPaymentsTransaction(storeId, tradeinId)
            }

    suspend fun getTradeinFiscalCode(tradeinId: Int): TradeinFiscalCode = withRepositoryContext {
        pgTradeInClient.getTradeinFiscalCode(tradeinId)
    }

    suspend fun getVoucherImage(resourcesPath: String, tradeinTransaction: String): String =
            withRepositoryContext {
                // An empty transaction string short-circuits to an empty result, so includeFiles
                // is only called with a non-empty transaction.
                if (tradeinTransaction.isEmpty()) ""
                else includeFiles(resourcesPath, tradeinTransaction)
            }

    /**
     * Unlike every other method here, this call is not wrapped in withRepositoryContext, and its
     * result is returned as is.
     */
    suspend fun updateTradeInPaymentStatus(id: Int, status: TradeinPaymentStatus) =
            pgTradeInClient.updateTradeInPaymentStatus(id, status)

}
