package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinStatusModes
import com.adcentral.client.model.tradeins.PricingData
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.gsm.client.PrologMobileContentResponse
import com.ralrovio.logger.Logger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

// Buy-back update calls that push test IMEI, grade, status, cancel, sold and offer-accepted
// changes to the trade-in services, logging any client error they raise and returning null.
class TradeInsRepository(
    private val apiClient: CheckInServiceClient
) : BaseRepository() {

    companion object {
        private val logger: Logger = Logger("TradeInsRepository")
    }

    /**
     * This client is read once from mainFactory when the repository is built, and every update
     * below shares it.
     */
    private val pgTradeInClient: TradeInClient = mainFactory.pgTradeInClient

    suspend fun updateBuyBackTestImei(
        id: String,
        imeiHistory: List<ImeiHistory>,
        imeiStatus: String,
        prolog: PrologMobileContentResponse?,
        carrierStatus: String,
        isCarrierLocked: Boolean?,
        isFinanced: Boolean?
    ): Int? {
        // Every update runs inside withRepositoryContext. It returns the client's Int, or null
        // after a client error.
        return withRepositoryContext {
            try {
                // History is always sent as a JSON element encoded with Json.Default. A null
                // prolog stays null rather than being encoded as a JSON null.
                val response = pgTradeInClient.updateBuyBackTestImei(
                    id,
                    Json.Default.encodeToJsonElement(imeiHistory),
                    imeiStatus,
                    prolog?.let { Json.Default.encodeToJsonElement(it) },
                    carrierStatus,
                    isCarrierLocked,
                    isFinanced
                )
                response
            } catch (ex: AdCentralClientException) {
                logger.w(ex) { "Unexpected error message" }
                null
            }
        }
    }

    suspend fun updateBuyBackTestGrade(
        id: String,
        cost: Float,
        grade: TradeinGradingTypes,
        pricingData: PricingData?
    ): Int? {
        return withRepositoryContext {
            try {
                // A null pricingData is passed through as null. Otherwise it is encoded to a JSON
                // element with Json.Default.
                val response = pgTradeInClient.updateBuyBackTestGrade(
                    id,
                    cost,
                    grade,
                    pricingData?.let { Json.Default.encodeToJsonElement(it) }
                )
                response
            } catch (ex: AdCentralClientException) {
                logger.w(ex) { "Unexpected error message" }
                null
            }
        }
    }

    suspend fun updateBuyBackStatus(
        id: String,
        status: TradeinStatusModes
    ): Int? {
        return withRepositoryContext {
            try {
                val response = pgTradeInClient.updateBuyBackStatus(
                    id,
                    status
                )
                response
            } catch (ex: AdCentralClientException) {
                logger.w(ex) { "Unexpected error message" }
                null
            }
        }
    }

    suspend fun updateBuyBackCancel(id: String): Int? {
        return withRepositoryContext {
            try {
                val response = pgTradeInClient.updateBuyBackCancel(id)
                response
            } catch (ex: AdCentralClientException) {
                logger.w(ex) { "Unexpected error message" }
                null
            }
        }
    }

    suspend fun updateBuyBackSold(
        id: String,
        paymentMethod: String,
        paymentDetails: String?
    ): Int? {
        return withRepositoryContext {
            try {
                val response: Int = pgTradeInClient.updateBuyBackSold(
                    id,
                    paymentMethod,
                    paymentDetails
                )
                // The purchase email goes out only after the sold update has returned without
                // throwing. A client error from either call makes this method return null.
                apiClient.buyback.sendEmailPurchased(id)
                response
            } catch (ex: AdCentralClientException) {
                logger.w(ex) { "Unexpected error message" }
                null
            }
        }
    }

    suspend fun updateBuyBackOfferAccepted(id: String): Int? {
        return withRepositoryContext {
            try {
                val response = pgTradeInClient.updateBuyBackOfferAccepted(id)
                response
            } catch (ex: AdCentralClientException) {
                logger.w(ex) { "Unexpected error message" }
                null
            }
        }
    }

}
