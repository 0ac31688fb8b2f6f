package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradeins.BuyBack
import com.adcentral.client.model.tradeins.PricingData
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.gsm.client.PrologMobileContentResponse
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.IosDeviceCosmeticTestsInfo
import com.ralrovio.logger.Logger
import kotlinx.datetime.Instant

/**
 * Trade-in buy-back calls, each run through the repository context.
 * Client errors are logged as warnings and reported as a null result.
 */
class TradeInsRepository(
    private val pgTradeInClient: TradeInClient
) : BaseRepository() {

    companion object {
        private val logger = Logger("TradeInsRepository")
    }

    /**
     * A null result means the client call failed, which callers can tell apart from an empty list.
     */
    suspend fun getBuyBacksByDatePerOrganization(
        organizationId: Int,
        from: Instant,
        until: Instant
    ): List<BuyBack>? = withRepositoryContext {
        // Only AdCentralClientException becomes null here. Any other exception, including
        // coroutine cancellation, still propagates to the caller.
        try {
            pgTradeInClient.getBuyBacksByDatePerOrganization(organizationId, from, until)
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * Returns null when the client fails, so callers must check for null before using the
     * buy-back.
     */
    suspend fun createEmptyBuyback(storeId: Int): BuyBack? = withRepositoryContext {
        try {
            pgTradeInClient.createEmptyBuyback(storeId)
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * The Int is passed through from the client unchanged. Null means the call failed, not a value
     * the client returned.
     */
    suspend fun updateBuyBackCustomer(id: String, customerId: Int): Int? = withRepositoryContext {
        try {
            pgTradeInClient.updateBuyBackCustomer(id, customerId)
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    suspend fun updateBuyBackTest(id: String, testId: Int, testAt: Instant): Int? = withRepositoryContext {
        try {
            pgTradeInClient.updateBuyBackTest(id, testId, testAt)
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * This suppresses the parameter-count rule. The parameters mirror the client call one for one.
     */
    @Suppress("LongParameterList")
    suspend fun updateBuyBackTestItems(
        id: String,
        testExternal: DeviceExternalDiagnosticsInfo,
        testCosmetics: IosDeviceCosmeticTestsInfo,
        cost: Float,
        deviceId: String,
        deviceManufacturer: String,
        deviceModel: String,
        deviceType: String,
        grade: TradeinGradingTypes,
        imei: String,
        color: String,
        imeiHistory: List<ImeiHistory>,
        imeiStatus: String,
        carrierStatus: String,
        prolog: PrologMobileContentResponse?,
        pricingData: PricingData?,
        isCarrierLocked: Boolean,
        isCarrierLockStatusDefinedByUser: Boolean,
        haveAnAfterMarketReplacement: Boolean?,
        isOriginalOemSPencilIncluded: Boolean?,
        isInContactWithLiquid: Boolean?,
        isFinanced: Boolean?,
        isFrontRearCameraWorking: Boolean?
    ): Int? = withRepositoryContext {
        try {
            // Arguments are passed by position in parameter order. Many share a type (String,
            // Boolean?), so reordering either list would swap values without a compile error.
            pgTradeInClient.updateBuyBackTestItems(
                id,
                testExternal,
                testCosmetics,
                cost,
                deviceId,
                deviceManufacturer,
                deviceModel,
                deviceType,
                grade,
                imei,
                color,
                imeiHistory,
                imeiStatus,
                carrierStatus,
                prolog,
                pricingData,
                isCarrierLocked,
                isCarrierLockStatusDefinedByUser,
                haveAnAfterMarketReplacement,
                isOriginalOemSPencilIncluded,
                isInContactWithLiquid,
                isFinanced,
                isFrontRearCameraWorking
            )
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }
}
