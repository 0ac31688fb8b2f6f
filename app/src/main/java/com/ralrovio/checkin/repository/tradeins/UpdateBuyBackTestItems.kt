/*
 * Saves a full buy-back test record for a trade-in. Any pricing data is first sent to the buyback
 * API. Diagnostics, cosmetic results, IMEI history and device facts then go to the trade-in client
 * in one call, with structured inputs converted to JSON elements beforehand. The client's Int
 * result is returned, or null after a logged ServiceException or AdCentralClientException.
 */
package com.ralrovio.checkin.repository.tradeins

import com.ralrovio.checkin.repository.tradeins.TradeInsRepository.Companion.logger
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradeins.PricingData
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.gsm.client.PrologMobileContentResponse
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.IosDeviceCosmeticTestsInfo
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal suspend fun TradeInsRepository.updateBuyBackTestItems(
    pricingData: PricingData?,
    id: String,
    testExternal: DeviceExternalDiagnosticsInfo,
    testCosmetics: IosDeviceCosmeticTestsInfo,
    imeiHistory: List<ImeiHistory>,
    prolog: PrologMobileContentResponse?,
    cost: Float,
    deviceId: String,
    deviceManufacturer: String,
    deviceModel: String,
    deviceType: String,
    grade: TradeinGradingTypes,
    imei: String,
    color: String,
    imeiStatus: String,
    carrierStatus: String,
    isCarrierLocked: Boolean,
    isCarrierLockStatusDefinedByUser: Boolean,
    haveAnAfterMarketReplacement: Boolean?,
    isOriginalOemSPencilIncluded: Boolean?,
    isInContactWithLiquid: Boolean?,
    isFinanced: Boolean?,
    isFrontRearCameraWorking: Boolean?,
): Int? =
    try {

        // This runs only when pricing data is present; if it throws a caught exception, the items
        // update below never runs and null is returned.
        pricingData?.let {
            apiClient.buyback.updateGuaranteedPrice(
                id,
                pricingData
            )
        }

        pgTradeInClient.updateBuyBackTestItems(
            id = id,
            testExternal = DeviceExternalDiagnosticsInfo.serialize(testExternal),
            testCosmetics = Json.encodeToJsonElement(testCosmetics),
            cost = cost,
            deviceId = deviceId,
            deviceManufacturer = deviceManufacturer,
            deviceModel = deviceModel,
            deviceType = deviceType,
            grade = grade,
            imei = imei,
            color = color,
            imeiHistory = Json.encodeToJsonElement(imeiHistory),
            imeiStatus = imeiStatus,
            carrierStatus = carrierStatus,
            isCarrierLocked = isCarrierLocked,
            isCarrierLockStatusDefinedByUser = isCarrierLockStatusDefinedByUser,
            haveAnAfterMarketReplacement = haveAnAfterMarketReplacement,
            isOriginalOemSPencilIncluded = isOriginalOemSPencilIncluded,
            isInContactWithLiquid = isInContactWithLiquid,
            isFinanced = isFinanced,
            prolog = prolog?.let { Json.encodeToJsonElement(it) },
            isFrontRearCameraWorking = isFrontRearCameraWorking
        )
    } catch (e: ServiceException) {
        // Errors are only logged, so callers see null and cannot tell which step failed.
        logger.w(e, "Unexpected error message")
        null
    } catch (e: AdCentralClientException) {
        logger.w(e, "Unexpected error message")
        null
    }
