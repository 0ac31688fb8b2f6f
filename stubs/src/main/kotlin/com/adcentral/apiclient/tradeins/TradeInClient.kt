// Stand-in for the outside library's API client (com.adcentral.apiclient.tradeins: trade-ins, their tests, pricing and quotes).
package com.adcentral.apiclient.tradeins

import com.adcentral.apiclient.base.GraphileApiClient
import com.adcentral.apiclient.base.GraphileClient
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.tradein.TradeinDeviceStatuses
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinPaymentStatus
import com.adcentral.client.model.tradein.TradeinQuoteStatuses
import com.adcentral.client.model.tradein.TradeinSignatureTypes
import com.adcentral.client.model.tradein.TradeinStatusModes
import com.adcentral.client.model.tradein.TradeinTabletManualTestTypes
import com.adcentral.client.model.tradeins.BuyBack
import com.adcentral.client.model.tradeins.BuyBackActivityFeed
import com.adcentral.client.model.tradeins.BuyBackActivityFeedItem
import com.adcentral.client.model.tradeins.BuybackImageType
import com.adcentral.client.model.tradeins.Contract
import com.adcentral.client.model.tradeins.PayoutMethod
import com.adcentral.client.model.tradeins.PricingData
import com.adcentral.client.model.tradeins.TradeInCampaign
import com.adcentral.client.model.tradeins.TradeInContractCheck
import com.adcentral.client.model.tradeins.TradeInPricing
import com.adcentral.client.model.tradeins.TradeinDeviceCampaign
import com.adcentral.client.model.tradeins.TradeinFiscalCode
import com.adcentral.client.model.tradeins.TradeinManagerReport
import com.adcentral.client.model.tradeins.TradeinPaymentTransaction
import com.adcentral.client.model.tradeins.TradeinPrice
import com.adcentral.client.model.tradeins.TradeinQuote
import com.adcentral.client.model.tradeins.TradeinStoreSettings
import com.adcentral.client.model.tradeins.TradeinTabletManualTest
import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.gsm.client.PrologMobileContentResponse
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.IosDeviceCosmeticTestsInfo
import kotlinx.datetime.Instant
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement

class TradeInClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    // Trade-ins (buybacks)
    suspend fun getBuyBack(id: String): BuyBack? = call("getBuyBack") { "id"(id) }
    suspend fun getBuyBacks(storeId: Int, offset: Int, limit: Int): List<BuyBack> =
        call("getBuyBacks") { "storeId"(storeId); "offset"(offset); "limit"(limit) }
    suspend fun searchBuyBacks(
        storeId: Int, offset: Int, limit: Int, query: String, from: Instant, until: Instant,
        status: List<TradeinStatusModes>?, campaignStatus: List<Boolean>?,
    ): List<BuyBack> = call("searchBuyBacks") {
        "storeId"(storeId); "offset"(offset); "limit"(limit); "query"(query); "from"(from); "until"(until)
        "status"(status); "campaignStatus"(campaignStatus)
    }
    suspend fun getTradeInsByOrganizationId(
        search: String, organizationId: Int, stores: List<Int>, deviceStatuses: List<TradeinDeviceStatuses>,
        paymentStatus: List<TradeinPaymentStatus>, statuses: List<String>, to: Instant, since: Instant, first: Int, offset: Int,
    ): List<BuyBack> = call("getTradeInsByOrganizationId") {
        "search"(search); "organizationId"(organizationId); "stores"(stores); "deviceStatuses"(deviceStatuses)
        "paymentStatus"(paymentStatus); "statuses"(statuses); "to"(to); "since"(since); "first"(first); "offset"(offset)
    }
    suspend fun getBuyBacksByDate(storeId: Int, from: Instant, until: Instant): List<BuyBack> =
        call("getBuyBacksByDate") { "storeId"(storeId); "from"(from); "until"(until) }
    suspend fun getBuyBacksByDatePerOrganization(organizationId: Int, from: Instant, until: Instant): List<BuyBack> =
        call("getBuyBacksByDatePerOrganization") { "organizationId"(organizationId); "from"(from); "until"(until) }
    suspend fun createEmptyBuyback(storeId: Int): BuyBack? = call("createEmptyBuyback") { "storeId"(storeId) }
    suspend fun cancelTradeIn(id: Int, cancellationDetails: String): BuyBack? =
        call("cancelTradeIn") { "id"(id); "cancellationDetails"(cancellationDetails) }
    suspend fun updateTradeInGrade(id: Int, grade: String, guaranteedPrice: Double): BuyBack =
        call("updateTradeInGrade") { "id"(id); "grade"(grade); "guaranteedPrice"(guaranteedPrice) }
    suspend fun updateTradeInPaymentStatus(id: Int, status: TradeinPaymentStatus): Unit =
        call("updateTradeInPaymentStatus") { "id"(id); "status"(status) }
    suspend fun getTradeinsReport(since: Instant, until: Instant, organizationId: Int): List<TradeinManagerReport> =
        call("getTradeinsReport") { "since"(since); "until"(until); "organizationId"(organizationId) }

    // Buyback steps; each answers the buyback's id
    suspend fun updateBuyBackCustomer(id: String, customerId: Int): Int = call("updateBuyBackCustomer") { "id"(id); "customerId"(customerId) }
    suspend fun updateBuyBackTest(id: String, testId: Int, testAt: Instant): Int =
        call("updateBuyBackTest") { "id"(id); "testId"(testId); "testAt"(testAt) }
    suspend fun updateBuyBackTestChecked(id: String, timeChecked: Instant): Int =
        call("updateBuyBackTestChecked") { "id"(id); "timeChecked"(timeChecked) }
    suspend fun updateBuyBackTestMade(
        id: String, deviceId: String, deviceManufacturer: String, deviceModel: String, deviceType: String, deviceImei: String, devicePartCode: String,
    ): Int = call("updateBuyBackTestMade") {
        "id"(id); "deviceId"(deviceId); "deviceManufacturer"(deviceManufacturer); "deviceModel"(deviceModel)
        "deviceType"(deviceType); "deviceImei"(deviceImei); "devicePartCode"(devicePartCode)
    }
    suspend fun updateBuyBackTestItemsImei(
        id: String, cost: Float, deviceId: String, deviceManufacturer: String, deviceModel: String, deviceType: String,
        deviceImei: String, devicePartCode: String, imeiHistory: JsonElement, imeiStatus: String, canTurnOn: Boolean,
        isBroken: Boolean, prolog: JsonElement?,
    ): BuyBack? = call("updateBuyBackTestItemsImei") {
        "id"(id); "cost"(cost); "deviceId"(deviceId); "deviceManufacturer"(deviceManufacturer); "deviceModel"(deviceModel)
        "deviceType"(deviceType); "deviceImei"(deviceImei); "devicePartCode"(devicePartCode); "imeiHistory"(imeiHistory)
        "imeiStatus"(imeiStatus); "canTurnOn"(canTurnOn); "isBroken"(isBroken); "prolog"(prolog)
    }
    suspend fun updateBuyBackTestImei(
        id: String, imeiHistory: JsonElement, imeiStatus: String, prolog: JsonElement?, carrierStatus: String,
        isCarrierLocked: Boolean?, isFinanced: Boolean?,
    ): Int = call("updateBuyBackTestImei") {
        "id"(id); "imeiHistory"(imeiHistory); "imeiStatus"(imeiStatus); "prolog"(prolog); "carrierStatus"(carrierStatus)
        "isCarrierLocked"(isCarrierLocked); "isFinanced"(isFinanced)
    }
    suspend fun updateBuyBackTestGrade(id: String, cost: Float, grade: TradeinGradingTypes, pricingData: JsonElement? = null): Int =
        call("updateBuyBackTestGrade") { "id"(id); "cost"(cost); "grade"(grade); "pricingData"(pricingData) }

    /** The test sections as the caller already encoded them. */
    suspend fun updateBuyBackTestItems(
        id: String, testExternal: JsonElement, testCosmetics: JsonElement, cost: Float, deviceId: String, deviceManufacturer: String,
        deviceModel: String, deviceType: String, grade: TradeinGradingTypes, imei: String, color: String, imeiHistory: JsonElement,
        imeiStatus: String, carrierStatus: String, isCarrierLocked: Boolean, isCarrierLockStatusDefinedByUser: Boolean,
        haveAnAfterMarketReplacement: Boolean?, isOriginalOemSPencilIncluded: Boolean?, isInContactWithLiquid: Boolean?,
        isFinanced: Boolean?, prolog: JsonElement?, isFrontRearCameraWorking: Boolean?, pricingData: PricingData? = null,
    ): Int = call("updateBuyBackTestItems") {
        "id"(id); "testExternal"(testExternal); "testCosmetics"(testCosmetics); "cost"(cost); "deviceId"(deviceId)
        "deviceManufacturer"(deviceManufacturer); "deviceModel"(deviceModel); "deviceType"(deviceType); "grade"(grade)
        "imei"(imei); "color"(color); "imeiHistory"(imeiHistory); "imeiStatus"(imeiStatus); "carrierStatus"(carrierStatus)
        "isCarrierLocked"(isCarrierLocked); "isCarrierLockStatusDefinedByUser"(isCarrierLockStatusDefinedByUser)
        "haveAnAfterMarketReplacement"(haveAnAfterMarketReplacement); "isOriginalOemSPencilIncluded"(isOriginalOemSPencilIncluded)
        "isInContactWithLiquid"(isInContactWithLiquid); "isFinanced"(isFinanced); "prolog"(prolog)
        "isFrontRearCameraWorking"(isFrontRearCameraWorking); "pricingData"(pricingData)
    }

    /** The same call with the test sections as objects; they are encoded here. */
    suspend fun updateBuyBackTestItems(
        id: String, testExternal: DeviceExternalDiagnosticsInfo, testCosmetics: IosDeviceCosmeticTestsInfo, cost: Float,
        deviceId: String, deviceManufacturer: String, deviceModel: String, deviceType: String, grade: TradeinGradingTypes,
        imei: String, color: String, imeiHistory: List<ImeiHistory>, imeiStatus: String, carrierStatus: String,
        prolog: PrologMobileContentResponse?, pricingData: PricingData?, isCarrierLocked: Boolean, isCarrierLockStatusDefinedByUser: Boolean,
        haveAnAfterMarketReplacement: Boolean?, isOriginalOemSPencilIncluded: Boolean?, isInContactWithLiquid: Boolean?,
        isFinanced: Boolean?, isFrontRearCameraWorking: Boolean?,
    ): Int = updateBuyBackTestItems(
        id, DeviceExternalDiagnosticsInfo.serialize(testExternal), api.json.encodeToJsonElement(testCosmetics),
        cost, deviceId, deviceManufacturer, deviceModel, deviceType, grade, imei, color,
        api.json.encodeToJsonElement(imeiHistory), imeiStatus, carrierStatus, isCarrierLocked,
        isCarrierLockStatusDefinedByUser, haveAnAfterMarketReplacement, isOriginalOemSPencilIncluded, isInContactWithLiquid, isFinanced,
        prolog?.let { api.json.encodeToJsonElement(it) }, isFrontRearCameraWorking, pricingData,
    )
    suspend fun updateBuyBackStatus(id: String, status: TradeinStatusModes): Int = call("updateBuyBackStatus") { "id"(id); "status"(status) }
    suspend fun updateBuyBackCancel(id: String): Int = call("updateBuyBackCancel") { "id"(id) }
    suspend fun updateBuyBackOfferAccepted(id: String): Int = call("updateBuyBackOfferAccepted") { "id"(id) }
    suspend fun updateBuyBackSold(id: String, paymentMethod: String, paymentDetails: String?): Int =
        call("updateBuyBackSold") { "id"(id); "paymentMethod"(paymentMethod); "paymentDetails"(paymentDetails) }

    // Device tests of a trade-in
    suspend fun getTradeInTest(storeId: Int, testId: Int, tradeinId: Int): DeviceTest? =
        call("getTradeInTest") { "storeId"(storeId); "testId"(testId); "tradeinId"(tradeinId) }
    suspend fun createOrUpdateTradeinTestRelationship(storeId: Int, tradeInId: Int, testId: Int): Unit =
        call("createOrUpdateTradeinTestRelationship") { "storeId"(storeId); "tradeInId"(tradeInId); "testId"(testId) }
    suspend fun createTradeinTabletManualTest(
        storeId: Int, type: TradeinTabletManualTestTypes, tradeinId: Int, description: String, reduction: Int,
    ): TradeinTabletManualTest = call("createTradeinTabletManualTest") {
        "storeId"(storeId); "type"(type); "tradeinId"(tradeinId); "description"(description); "reduction"(reduction)
    }

    // Activity feed, images, contract
    suspend fun getBuyBackActivityFeeds(buybackId: Int, offset: Int, limit: Int): List<BuyBackActivityFeed> =
        call("getBuyBackActivityFeeds") { "buybackId"(buybackId); "offset"(offset); "limit"(limit) }
    suspend fun getBuyBackActivityFeedById(id: String): BuyBackActivityFeed? = call("getBuyBackActivityFeedById") { "id"(id) }
    suspend fun getBuyBackActivityFeedByPhotoId(id: String): BuyBackActivityFeed? = call("getBuyBackActivityFeedByPhotoId") { "id"(id) }
    /** Answers the new feed's id and the id of its first item. */
    suspend fun createBuyBackActivityFeed(buybackId: Int, data: BuyBackActivityFeedItem, userId: String, storeId: Int): Pair<String, String>? =
        call("createBuyBackActivityFeed") { "buybackId"(buybackId); "data"(data); "userId"(userId); "storeId"(storeId) }
    suspend fun createBuyBackActivityFeedWithoutItem(buybackId: Int, userId: String, storeId: Int, feedItem: BuyBackActivityFeedItem): BuyBackActivityFeed? =
        call("createBuyBackActivityFeedWithoutItem") { "buybackId"(buybackId); "userId"(userId); "storeId"(storeId); "feedItem"(feedItem) }
    suspend fun createBuyBackActivityFeedItem(activityFeed: BuyBackActivityFeed, item: BuyBackActivityFeedItem): Unit =
        call("createBuyBackActivityFeedItem") { "activityFeed"(activityFeed); "item"(item) }
    suspend fun setBuyBackImageUploaded(imageFileId: String, type: BuybackImageType?): Unit =
        call("setBuyBackImageUploaded") { "imageFileId"(imageFileId); "type"(type) }
    suspend fun updateUploadedContractFile(fileId: String, isUploaded: Boolean): Unit =
        call("updateUploadedContractFile") { "fileId"(fileId); "isUploaded"(isUploaded) }
    suspend fun getContract(buybackId: Int, type: TradeinSignatureTypes): Contract? = call("getContract") { "buybackId"(buybackId); "type"(type) }
    suspend fun getContractChecksByOrganization(organizationId: Int): List<TradeInContractCheck> =
        call("getContractChecksByOrganization") { "organizationId"(organizationId) }
    suspend fun getTradeinFiscalCode(tradeinId: Int): TradeinFiscalCode = call("getTradeinFiscalCode") { "tradeinId"(tradeinId) }
    suspend fun getTradeinPaymentsTransaction(storeId: Int, tradeinId: Int): TradeinPaymentTransaction =
        call("getTradeinPaymentsTransaction") { "storeId"(storeId); "tradeinId"(tradeinId) }

    // Store settings, payout methods, campaigns
    suspend fun getTradeinStoreSettings(storeId: Int): TradeinStoreSettings? = call("getTradeinStoreSettings") { "storeId"(storeId) }
    suspend fun createOrUpdateTradeinStoreSettings(tradeinStoreSettings: TradeinStoreSettings): Int? =
        call("createOrUpdateTradeinStoreSettings") { "tradeinStoreSettings"(tradeinStoreSettings) }
    suspend fun getPayoutMethods(storeId: Int): List<PayoutMethod> = call("getPayoutMethods") { "storeId"(storeId) }
    suspend fun createPayoutMethod(payoutMethod: PayoutMethod): PayoutMethod? = call("createPayoutMethod") { "payoutMethod"(payoutMethod) }
    suspend fun updatePayoutMethod(payoutMethod: PayoutMethod): PayoutMethod? = call("updatePayoutMethod") { "payoutMethod"(payoutMethod) }
    suspend fun getTradeInCampaign(buybackId: Int): TradeInCampaign = call("getTradeInCampaign") { "buybackId"(buybackId) }
    suspend fun createTradeInCampaign(tradeInCampaign: TradeInCampaign): TradeInCampaign =
        call("createTradeInCampaign") { "tradeInCampaign"(tradeInCampaign) }
    suspend fun searchDeviceCampaigns(
        storeId: Int, organizationId: Int, countryCode: String, deviceBrand: String, deviceModel: String, deviceCapacity: String,
        search: String?, first: Int, offset: Int, deviceType: DeviceTypes?,
    ): List<TradeinDeviceCampaign> = call("searchDeviceCampaigns") {
        "storeId"(storeId); "organizationId"(organizationId); "countryCode"(countryCode); "deviceBrand"(deviceBrand)
        "deviceModel"(deviceModel); "deviceCapacity"(deviceCapacity); "search"(search); "first"(first); "offset"(offset); "deviceType"(deviceType)
    }

    // Quotes
    suspend fun getQuotes(storeId: Int): List<TradeinQuote> = call("getQuotes") { "storeId"(storeId) }
    suspend fun getQuotesForCustomer(customerId: Int): List<TradeinQuote> = call("getQuotesForCustomer") { "customerId"(customerId) }
    suspend fun searchQuotes(query: String, storeId: Int, statuses: List<TradeinQuoteStatuses>, limit: Int, offset: Int): List<TradeinQuote> =
        call("searchQuotes") { "query"(query); "storeId"(storeId); "statuses"(statuses); "limit"(limit); "offset"(offset) }
    suspend fun setQuoteAsConverted(tradeInId: Int, deviceModel: DeviceModel?, deviceCapacity: DeviceModelCapacity?, deviceCarrierMode: DeviceCarrierModes?): Unit =
        call("setQuoteAsConverted") { "tradeInId"(tradeInId); "deviceModel"(deviceModel); "deviceCapacity"(deviceCapacity); "deviceCarrierMode"(deviceCarrierMode) }

    // Pricing
    suspend fun getDeviceModelCapacitiesWithPricing(modelId: Int, organizationId: Int): List<DeviceModelCapacity> =
        call("getDeviceModelCapacitiesWithPricing") { "modelId"(modelId); "organizationId"(organizationId) }
    suspend fun getPricingByDeviceAndOrganization(
        grade: TradeinGradingTypes, organizationId: Int, name: String, country: String, capacity: Int, carrierMode: DeviceCarrierModes,
    ): List<TradeInPricing>? = call("getPricingByDeviceAndOrganization") {
        "grade"(grade); "organizationId"(organizationId); "name"(name); "country"(country); "capacity"(capacity); "carrierMode"(carrierMode)
    }
    /** The organization's prices per model name. */
    suspend fun getPricingsByDeviceAndOrganization(organizationId: Int, names: List<String>, country: String): Map<String, List<TradeInPricing>> =
        call("getPricingsByDeviceAndOrganization") { "organizationId"(organizationId); "names"(names); "country"(country) }

    /**
     * The organization's price for [pricingData]; without one, the default price list from [fetchDefault]
     * is searched for the same grade.
     */
    suspend fun getTradeInPricing(
        pricingData: PricingData,
        fetchDefault: suspend (name: String, country: String, capacity: Int, carrierMode: DeviceCarrierModes) -> List<TradeInPricing>,
    ): TradeinPrice? = call<TradeinPrice?>("getTradeInPricing") { "pricingData"(pricingData) }
        ?: pricingData.carrierMode?.let { mode ->
            fetchDefault(pricingData.modelName, pricingData.countryCode, pricingData.capacity, mode)
                .firstOrNull { it.grade == pricingData.grade }?.let { TradeinPrice(it.price, pricing = it) }
        }
}
