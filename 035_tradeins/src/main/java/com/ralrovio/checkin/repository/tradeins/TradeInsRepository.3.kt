package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.tradeins.BuyBack
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.gsm.client.PrologMobileContentResponse
import com.ralrovio.logger.Logger
import com.ralrovio.logger.PlatformLogger
import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement

/**
 * Buy-back test updates go through the trade-in client; client errors are logged
 * as warnings and reported as a null result.
 */
class TradeInsRepository(
    private val pgTradeInClient: TradeInClient,
): BaseRepository() {

    companion object {
        private val logger: Logger = PlatformLogger(TradeInsRepository::class)
    }

    suspend fun updateBuyBackTestItemsImei(
        id: String,
        cost: Float,
        deviceId: String,
        deviceManufacturer: String,
        deviceModel: String,
        deviceType: String,
        imei: String,
        color: String,
        imeiHistory: List<ImeiHistory>,
        imeiStatus: String,
        canDeviceTurnOn: Boolean,
        isDeviceBroken: Boolean,
        prolog: PrologMobileContentResponse?,
    ): BuyBack? = withRepositoryContext {
        try {
            // Encoding happens inside the try, but an encoding failure is neither of the caught
            // types and propagates to the caller.
            val history: JsonElement = Json.encodeToJsonElement(imeiHistory)
            // Shadows the parameter with its encoded form; a null prolog stays null instead of
            // being encoded as a JSON null element.
            val prolog = prolog?.let { Json.encodeToJsonElement(it) }
            // The client names differ: imei is sent as deviceImei and color as devicePartCode.
            pgTradeInClient.updateBuyBackTestItemsImei(
                id = id,
                cost = cost,
                deviceId = deviceId,
                deviceManufacturer = deviceManufacturer,
                deviceModel = deviceModel,
                deviceType = deviceType,
                deviceImei = imei,
                devicePartCode = color,
                imeiHistory = history,
                imeiStatus = imeiStatus,
                canTurnOn = canDeviceTurnOn,
                isBroken = isDeviceBroken,
                prolog = prolog
            )
        } catch (e: ServiceException) {
            // A null result stands for a failed update, so callers cannot tell which exception
            // caused it.
            logger.w(e) { "Unexpected error message" }
            null
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    suspend fun updateBuyBackTestMade(
        id: String,
        deviceId: String,
        deviceManufacturer: String,
        deviceModel: String,
        deviceType: String,
        imei: String,
        color: String
    ): Int? = withRepositoryContext {
        // Only AdCentralClientException is caught here; a ServiceException propagates, unlike in
        // updateBuyBackTestItemsImei.
        try {
            pgTradeInClient.updateBuyBackTestMade(
                id = id,
                deviceId = deviceId,
                deviceManufacturer = deviceManufacturer,
                deviceModel = deviceModel,
                deviceType = deviceType,
                deviceImei = imei,
                devicePartCode = color,
            )
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * Records when the buy-back test was checked; returns the client's Int result, or null on a
     * client error.
     */
    suspend fun updateBuyBackTestChecked(
        id: String,
        timeChecked: Instant
    ): Int? = withRepositoryContext {
        try {
            pgTradeInClient.updateBuyBackTestChecked(
                id = id,
                timeChecked = timeChecked,
            )
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

}
