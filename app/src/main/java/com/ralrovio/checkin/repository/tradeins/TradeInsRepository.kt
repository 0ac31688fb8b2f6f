/*
 * Wraps the trade-in (buyback) workflow over two backends, pgTradeInClient for trade-in records
 * and apiClient for check-in service calls, plus pgDeviceClient for device models and tests. Most
 * methods run inside withRepositoryContext from BaseRepository and forward one call. Many of them
 * catch the client's exception, log a warning and return null, an empty list, false or Unit, so
 * callers see failure as an absent value; others have no catch and let exceptions reach the
 * caller. Some flows chain both backends in a fixed order, for example upload a file, mark it on
 * the trade-in client, then add an activity feed item. Pricing merges organization data with
 * default data, and contract and terms templates are chosen per organization, with built-in text
 * as the fallback.
 */
package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.core.OrganizationTypes
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.tradein.TradeinDeviceStatuses
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinPaymentStatus
import com.adcentral.client.model.tradein.TradeinPaymentsTransactionTypes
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
import com.adcentral.client.model.tradeins.TradeInSettings
import com.adcentral.client.model.tradeins.TradeinDeviceCampaign
import com.adcentral.client.model.tradeins.TradeinFiscalCode
import com.adcentral.client.model.tradeins.TradeinManagerReport
import com.adcentral.client.model.tradeins.TradeinPaymentTransaction
import com.adcentral.client.model.tradeins.TradeinPrice
import com.adcentral.client.model.tradeins.TradeinQuote
import com.adcentral.client.model.tradeins.TradeinStoreSettings
import com.adcentral.client.model.tradeins.TradeinTabletManualTest
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.buyback.BuybackFileCreateResponse
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticRequestCreditsInfo
import com.ralrovio.checkin.server.model.tradeins.SendQuoteRequest
import com.ralrovio.checkin.server.model.utils.FileData
import com.ralrovio.gsm.client.BurnImeiRequest
import com.ralrovio.gsm.client.DeviceGsmDataResponse
import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.gsm.client.PrologMobileContentResponse
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.IosDeviceCosmeticTestsInfo
import com.ralrovio.logger.Logger
import com.ralrovio.logger.PlatformLogger
import java.util.NoSuchElementException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement

/**
 * Keeps no mutable state of its own, so every result comes from the three injected clients.
 * apiClient exposes the buyback, diagnostic and organization endpoints used below. pgTradeInClient
 * and pgDeviceClient hold trade-in and device records. The first two are internal, so other code
 * in the same module can reach them directly.
 */
class TradeInsRepository(internal val apiClient: CheckInServiceClient, internal val pgTradeInClient: TradeInClient, private val pgDeviceClient: DeviceClient) : BaseRepository() {

    companion object {
        /**
         * Shared by all instances. The tag is built from BaseRepository's simple name, so log
         * lines from this class carry that tag.
         */
        internal val logger = Logger(BaseRepository::class.simpleName!!)
        const val TRADE_IN_AD_COIN_COST = 2
    }

    /**
     * Returns the buyback from pgTradeInClient. When the client throws AdCentralClientException,
     * it logs a warning and returns null. Any other exception type propagates to the caller.
     */
    suspend fun getBuyBack(id: String) =
        withRepositoryContext {
            try {
                pgTradeInClient.getBuyBack(id)
            } catch (e: AdCentralClientException) {
                logger.w(e, { "Unexpected error message" })
                // The labelled return leaves only the withRepositoryContext lambda, making null
                // the lambda's result. That is why the inferred return type of getBuyBack is
                // nullable.
                return@withRepositoryContext null
            }
        }

    /**
     * offset and limit go to the client unchanged, so no bounds or negative values are checked
     * here.
     */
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
     * status and campaignStatus default to null and are forwarded as null. What an absent filter
     * means is left to the client.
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

    /**
     * Has no catch, unlike its neighbours, so any client exception reaches the caller. Named
     * arguments keep to/since and first/offset from being swapped, since several parameters share
     * a type.
     */
    suspend fun getTradeInsByOrganizationId(search: String, organizationId: Int, stores: List<Int>, deviceStatuses: List<TradeinDeviceStatuses>, paymentStatus: List<TradeinPaymentStatus>, statuses: List<String>, to: Instant, since: Instant, first: Int, offset: Int) =
        withRepositoryContext {
            pgTradeInClient.getTradeInsByOrganizationId(search = search, organizationId = organizationId, stores = stores, deviceStatuses = deviceStatuses, paymentStatus = paymentStatus, statuses = statuses, to = to, since = since, first = first, offset = offset)
        }

    /**
     * The range is passed as the two Instants given, with no check that from precedes until. A
     * client failure yields null.
     */
    suspend fun getBuyBacksByDate(storeId: Int, from: Instant, until: Instant) =
        withRepositoryContext {
            try {
                pgTradeInClient.getBuyBacksByDate(storeId, from, until)
            } catch (e: AdCentralClientException) {
                logger.w(e, { "Unexpected error message" })
                return@withRepositoryContext null
            }
        }

    /**
     * Follows the same null-on-client-exception rule with an explicit List<BuyBack>? type. Here
     * null is simply the catch block's last expression rather than a labelled return.
     */
    suspend fun getBuyBacksByDatePerOrganization(
        organizationId: Int,
        from: Instant,
        until: Instant
    ): List<BuyBack>? = withRepositoryContext {
        try {
            pgTradeInClient.getBuyBacksByDatePerOrganization(organizationId, from, until)
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * Asks the client to create a buyback for the store with no further data and returns the
     * created record. A client failure yields null.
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
     * The Int is whatever pgTradeInClient.updateBuyBackCustomer returns. Null means the client
     * threw and a warning was logged.
     */
    suspend fun updateBuyBackCustomer(id: String, customerId: Int): Int? = withRepositoryContext {
        try {
            pgTradeInClient.updateBuyBackCustomer(id, customerId)
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * testAt is stored together with testId by the client. Null again marks a logged client
     * failure.
     */
    suspend fun updateBuyBackTest(id: String, testId: Int, testAt: Instant): Int? = withRepositoryContext {
        try {
            pgTradeInClient.updateBuyBackTest(id, testId, testAt)
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * The suppression silences the static-analysis limit on parameter count. Every argument is
     * forwarded by position, so the order must match pgTradeInClient.updateBuyBackTestItems
     * exactly. This matters most among the adjacent String and Boolean? parameters, where a swap
     * would still compile.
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

    /**
     * Returns the updated BuyBack rather than an Int. The color argument is sent to the client as
     * devicePartCode.
     */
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
            // The client takes the history as JSON, so the list is encoded here first. An empty
            // list becomes an empty JSON array, not null.
            val history: JsonElement = Json.encodeToJsonElement(imeiHistory)
            // This local shadows the prolog parameter. A null prolog stays a Kotlin null instead
            // of becoming a JSON null element.
            val prolog = prolog?.let { Json.encodeToJsonElement(it) }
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
            // Both caught exception types end the same way: a warning and a null result.
            logger.w(e) { "Unexpected error message" }
            null
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * Records only the device identity, without cost, grade or IMEI history. color is again sent
     * as devicePartCode, through named arguments.
     */
    suspend fun updateBuyBackTestMade(
        id: String,
        deviceId: String,
        deviceManufacturer: String,
        deviceModel: String,
        deviceType: String,
        imei: String,
        color: String
    ): Int? = withRepositoryContext {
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
     * Forwards only the time the test was checked. A client failure yields null.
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

    /**
     * Uses the same JSON conversion as updateBuyBackTestItemsImei, but through Json.Default and
     * with positional arguments. It returns the client's Int instead of a BuyBack. isCarrierLocked
     * and isFinanced may be null and are forwarded as is.
     */
    suspend fun updateBuyBackTestImei(
        id: String,
        imeiHistory: List<ImeiHistory>,
        imeiStatus: String,
        prolog: PrologMobileContentResponse?,
        carrierStatus: String,
        isCarrierLocked: Boolean?,
        isFinanced: Boolean?
    ): Int? {
        return withRepositoryContext {
            try {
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

    /**
     * pricingData is encoded to JSON only when present; a null pricingData is sent as null. cost
     * and grade are forwarded unchanged.
     */
    suspend fun updateBuyBackTestGrade(
        id: String,
        cost: Float,
        grade: TradeinGradingTypes,
        pricingData: PricingData?
    ): Int? {
        return withRepositoryContext {
            try {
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

    /**
     * Sets the buyback's status mode through the client. A client failure yields null.
     */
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

    /**
     * Takes the String id. cancelTradeIn further down takes an Int id and a reason, and returns a
     * BuyBack instead.
     */
    suspend fun updateBuyBackCancel(id: String): Int? {
        return withRepositoryContext {
            try {
                pgTradeInClient.updateBuyBackCancel(id)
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
                // The sale is recorded first. The purchase email is requested only after this call
                // returns normally.
                val response: Int = pgTradeInClient.updateBuyBackSold(
                    id,
                    paymentMethod,
                    paymentDetails
                )
                // If the email request throws ServiceException, the method returns null even
                // though the sale update already went through. A null result therefore does not
                // prove the buyback was left unsold.
                apiClient.buyback.sendEmailPurchased(id)
                response
            } catch (ex: AdCentralClientException) {
                logger.w(ex) { "Unexpected error message" }
                null
            } catch (ex: ServiceException) {
                logger.w(ex) { "Unexpected error message" }
                null
            }
        }
    }

    /**
     * Marks the offer accepted through the client. A client failure yields null.
     */
    suspend fun updateBuyBackOfferAccepted(id: String): Int? {
        return withRepositoryContext {
            try {
                pgTradeInClient.updateBuyBackOfferAccepted(id)
            } catch (ex: AdCentralClientException) {
                logger.w(ex) { "Unexpected error message" }
                null
            }
        }
    }

    /**
     * Pure decoding with no network call and no catch. A null testManual gives null. Stored JSON
     * that does not fit DeviceManualDiagnosticsInfo.IOS makes decodeFromJsonElement throw to the
     * caller.
     */
    fun getManualTestInfo(buyback: BuyBack): DeviceManualDiagnosticsInfo.IOS? {
        return buyback.testManual?.let {
            Json.decodeFromJsonElement<DeviceManualDiagnosticsInfo.IOS>(it)
        }
    }

    fun getExternalDiagnosticTestInfo(buyback: BuyBack): DeviceExternalDiagnosticsInfo? {
        // Uses the type's own deserialize function rather than Json directly. A null testExternal
        // gives null.
        return buyback.testExternal?.let { DeviceExternalDiagnosticsInfo.deserialize(it) }
    }

    /**
     * Decoded the same way as the manual test info. A mismatching JSON shape throws, and a null
     * field gives null.
     */
    fun getCosmeticTestInfo(buyback: BuyBack): IosDeviceCosmeticTestsInfo? {
        return buyback.testCosmetics?.let {
            Json.decodeFromJsonElement<IosDeviceCosmeticTestsInfo>(it)
        }
    }

    /**
     * Fetches a list of BuyBackActivityFeed objects from the trade-in client based on the given parameters.
     *
     * @param buybackId The unique identifier of the buyback.
     * @param offset The offset from which to start fetching feeds.
     * @param limit The maximum number of feeds to fetch.
     * @return A list of BuyBackActivityFeed objects, or null if the client call fails.
     */
    suspend fun getBuyBackActivityFeeds(
        buybackId: Int,
        offset: Int,
        limit: Int
    ): List<BuyBackActivityFeed>? = withRepositoryContext {
        try {
            pgTradeInClient.getBuyBackActivityFeeds(
                buybackId,
                offset,
                limit,
            )
        } catch (e: AdCentralClientException) {
            logger.w(throwable = e) { "Unexpected error message" }
            null
        } catch (e: NoSuchElementException) {
            logger.w(throwable = e) { "Unexpected error message" }
            null
        }
    }

    /**
     * Looks up by a String photo id, whereas getBuyBackActivityFeeds takes the numeric buyback id.
     */
    suspend fun getBuyBackActivityFeedByPhotoId(id: String): BuyBackActivityFeed? =
        withRepositoryContext {
            try {
                pgTradeInClient.getBuyBackActivityFeedByPhotoId(id)
            } catch (e: AdCentralClientException) {
                logger.w(throwable = e) { "Unexpected error message" }
                null
            }
        }

    /**
     * Same null-on-client-failure rule as the photo lookup, but keyed by the feed's own id.
     */
    suspend fun getBuyBackActivityFeedById(id: String): BuyBackActivityFeed? =
        withRepositoryContext {
            try {
                pgTradeInClient.getBuyBackActivityFeedById(id)
            } catch (e: AdCentralClientException) {
                logger.w(throwable = e) { "Unexpected error message" }
                null
            }
        }

    /**
     * Returns the pair of strings exactly as the client produces it. This method does not read
     * either part.
     */
    suspend fun createBuyBackActivityFeed(
        buybackId: Int,
        data: BuyBackActivityFeedItem,
        userId: String,
        storeId: Int
    ): Pair<String, String>? = withRepositoryContext {
        try {
            pgTradeInClient.createBuyBackActivityFeed(buybackId, data, userId, storeId)
        } catch (e: AdCentralClientException) {
            logger.w(throwable = e) { "Unexpected error message" }
            null
        }
    }

    /**
     * Returns the created feed object, whereas createBuyBackActivityFeed returns a pair of
     * strings. The item is handed over by named argument together with the ids.
     */
    suspend fun createBuyBackActivityFeedWithoutItem(
        buybackId: Int,
        userId: String,
        storeId: Int,
        feedItem: BuyBackActivityFeedItem
    ): BuyBackActivityFeed? {
        return withRepositoryContext {
            try {
                pgTradeInClient.createBuyBackActivityFeedWithoutItem(
                    buybackId = buybackId,
                    userId = userId,
                    storeId = storeId,
                    feedItem = feedItem
                )
            } catch (e: AdCentralClientException) {
                logger.w(e) { "Unexpected error message" }
                null
            }
        }
    }

    /**
     * Runs outside withRepositoryContext, so both calls run in the caller's coroutine context.
     * type may be null and is passed on as is.
     */
    suspend fun createBuybackImageUpload(
        activityFeedId: String,
        type: BuybackImageType?,
        file: FileData,
        storeId: Int
    ): String? {
        try {
            // The file goes to the check-in service first, which assigns imageFileId. The same id
            // is then flagged on pgTradeInClient, so the two calls must stay in this order.
            val response = apiClient.buyback.createBuybackImage(activityFeedId, file, storeId)
            // If this flag call throws, the uploaded file is not removed, but the method returns
            // null and the caller never receives the id.
            pgTradeInClient.setBuyBackImageUploaded(response.imageFileId, type)
            return response.imageFileId
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            return null
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            return null
        }
    }

    /**
     * Only ServiceException is caught here, so other failures propagate. Like the upload, it runs
     * outside withRepositoryContext.
     */
    suspend fun getBuybackImage(imageFileId: String): ByteArray? {
        try {
            return apiClient.buyback.getBuybackImage(imageFileId)
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            return null
        }
    }

    suspend fun sendContract(buybackUuid: String, phoneCountryCode: String, phoneNumber: String): Boolean? =
        withRepositoryContext {
            // Callers get three outcomes: the service's own Boolean, null for an expired link, or
            // false for any other service failure.
            return@withRepositoryContext try {
                apiClient.buyback.sendBuyBackSms(buybackUuid, phoneCountryCode, phoneNumber)
            } catch (e: ServiceException) {
                // Matches only an HTTP 400 whose body equals this exact text. Any other status, or
                // a 400 with different wording, is logged and gives false.
                if (e is ServiceException.Http && e.statusCode == 400 && e.body == "Sorry, this link is no longer valid") {
                    // An expired contract link is reported as null instead of false
                    return@withRepositoryContext null
                } else {
                    logger.w(e) { "Unexpected error message" }
                }
                return@withRepositoryContext false
            }
        }

    /**
     * Neither suspend nor wrapped. The link string comes straight from apiClient.buyback, and
     * nothing is caught.
     */
    fun getContractLink(buybackUuid: String): String {
        return apiClient.buyback.getContractLink(buybackUuid)
    }

    suspend fun getContractByBuybackId(buybackId: Int): Contract? {
        return withRepositoryContext {
            try {
                // Always requests the CONTRACT signature type, so a terms document cannot be
                // fetched through this method.
                pgTradeInClient.getContract(buybackId, TradeinSignatureTypes.CONTRACT)
            } catch (e: AdCentralClientException) {
                logger.w(e) { "Unexpected error message" }
                null
            }
        }
    }

    /**
     * grade and organizationId are used only by the organization lookup. The default lookup below
     * gets name, country, capacity and carrier mode.
     */
    suspend fun getPricingByDeviceAndOrganization(
            grade: TradeinGradingTypes,
            organizationId: Int,
            name: String,
            country: String,
            capacity: Int,
            carrierMode: DeviceCarrierModes): List<TradeInPricing>? =
            withRepositoryContext {
                try {
                    val list = mutableListOf<TradeInPricing>()
                    // Organization pricing is added first and default pricing after it, so callers
                    // reading in order see organization entries first. A null organization result
                    // adds nothing.
                    list.addAll(pgTradeInClient.getPricingByDeviceAndOrganization(grade, organizationId, name, country, capacity, carrierMode) ?: emptyList())
                    // If this default lookup throws, the organization entries already collected
                    // are discarded and the whole method returns null.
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
                    // pgTradeInClient computes the final price and receives a lambda that fetches
                    // default pricing from apiClient when the client invokes it. A
                    // ServiceException raised inside that lambda surfaces here and is caught,
                    // giving null.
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
            // Organization pricing arrives already keyed by model name.
            val organizationPricing = pgTradeInClient.getPricingsByDeviceAndOrganization(
                organizationId,
                names,
                country
            )
            // Default pricing arrives as a flat list and is grouped by modelName to match the map.
            // Example: for names [A, B] where only A has organization pricing, the result maps A
            // to the organization list and B to the default list. A name found in neither source
            // is absent from the map.
            val defaultPricing = apiClient.buyback.getTradeinPricings(names, country)
            // Organization pricing replaces the default entry for the same model name
            defaultPricing.groupBy { it.modelName } + organizationPricing
        } catch (exception: ServiceException) {
            logger.w(exception, message = "Unexpected error message")
            null
        } catch (exception: AdCentralClientException) {
            logger.w(exception, message = "Unexpected error message")
            null
        }
    }

	/**
	 * Produce contract file by uploading with client endpoint
	 * @param buybackUuid
	 * @param file
	 * @param storeId
	 * @param contractId
	 * @param activityFeed
	 * @return Response `String`
	 */
	suspend fun createContractFileUpload(buybackUuid: String, file: FileData, storeId: Int, contractId: String?, activityFeed: BuyBackActivityFeed): String? {
		return try {
			// Runs outside withRepositoryContext. The upload comes first, and its fileId is reused
			// by both following steps.
			val response: BuybackFileCreateResponse = apiClient.buyback.createContractFile(buybackUuid, file, storeId, contractId)
			
			// Flags the stored file as uploaded. If this throws, the file stays stored but the
			// method returns null.
			pgTradeInClient.updateUploadedContractFile(fileId = response.fileId, isUploaded = true)
			
			/**
			 * create activity feed
			 */
			val activityFeedItem: BuyBackActivityFeedItem = BuyBackActivityFeedItem.ContractFiles(
				contractId = storeId,
				imageList = listOf(response.fileId),
				removedImageList = emptyList(),
			)
			// Exceptions from this call are still caught below. They turn the result into null
			// even though the upload and the flag already happened.
			pgTradeInClient.createBuyBackActivityFeedItem(activityFeed, activityFeedItem) // we don't care about result of activity feed here
			
			response.fileId
		} catch (ex: ServiceException) {
			logger.w(ex) { "Unexpected error message" }
			null
		} catch (pgTradeInEx: AdCentralClientException) {
			logger.w(pgTradeInEx) { "Unexpected error message" }
			null
		}
	}

	/***
	 * Load contract image by fileId
	 */
	suspend fun getContractImage(imageFileId: String): ByteArray? {
		return try {
			// Catches every Exception, not only ServiceException as getBuybackImage does. Any
			// failure of the download, whatever its type, is logged and gives null.
			apiClient.buyback.getContractImage(imageFileId)
		} catch (e: Exception) {
			logger.w(e) { "Unexpected error message" }
			null
		}
	}

	/**
	 * Request diagnostic credits for the given user info
	 * @param userInfo
	 * @return request result `Boolean`
	 */
	suspend fun requestAdCentralCredits(userInfo: DiagnosticRequestCreditsInfo): Boolean? {
		return withRepositoryContext {
			try {
				// The service's return value is ignored. A normal return maps to true and a
				// ServiceException to false, so this body itself only yields true or false.
				apiClient.diagnostic.requestDiagnosticCredits(userInfo)
				true
			} catch (ex: ServiceException) {
				// Logs only the exception's message, without the throwable, so no stack trace is
				// recorded.
				logger.w() { ex.message }
				false
			}
		}
	}

	/**
	 * Requesting device GSM data
	 * @param imei
	 * @param storeId
	 * @return Response `DeviceGsmDataResponse`
	 */
	suspend fun getDeviceGsmData(imei: String, storeId: Int): DeviceGsmDataResponse? {
		return withRepositoryContext {
			try {
				// imei and storeId go to the service as given. Any ServiceException is logged and
				// gives null.
				apiClient.buyback.getDeviceGsmData(imei, storeId)
			} catch (ex: ServiceException) {
				logger.w(ex) { "Unexpected error message" }
				null
			}
		}
	}

    /**
     * Failures are logged and swallowed, so callers cannot tell from the result whether the charge
     * went through.
     */
    suspend fun chargeAdCoins(storeId: Int) =
        withRepositoryContext {
            try {
                apiClient.buyback.chargeAdCoins(storeId)
            } catch (e: ServiceException) {
                logger.w(exception = e) { "Unexpected error message" }
            }
            // The explicit Unit makes the lambda's result Unit on both paths, rather than the try
            // expression's value.
            Unit
        }

    suspend fun createAdditionalFileUpload(
        buybackUuid: String,
        file: FileData,
        storeId: Int,
        contractId: String?,
        activityFeed: BuyBackActivityFeed,
    ): String? =
        try {
            // Reuses the contract-file upload endpoint for an additional file. Unlike
            // createContractFileUpload, it neither flags the file as uploaded nor runs inside
            // withRepositoryContext.
            val response = apiClient.buyback.createContractFile(
                buybackUuid = buybackUuid,
                file = file,
                storeId = storeId,
                contractId = contractId,
            )
            // The file is recorded as an AdditionalPhotos feed item holding only the new fileId.
            // paymentMethodsMask is left empty.
            val photos = BuyBackActivityFeedItem.AdditionalPhotos(
                imageNumber = storeId,
                imageIds = listOf(response.fileId),
                paymentMethodsMask = emptyList(),
            )
            // A failure here is caught below and returns null, even though the file was already
            // uploaded.
            pgTradeInClient.createBuyBackActivityFeedItem(
                activityFeed,
                photos,
            )

            response.fileId
        } catch (e: ServiceException) {
            logger.w(exception = e) { "Unexpected error message" }
            null
        } catch (e: AdCentralClientException) {
            logger.w(exception = e) { "Unexpected error message" }
            null
        }

    /**
     * Failure yields an empty list, not null, so an error looks the same as a store with no payout
     * methods.
     */
    suspend fun getPayoutMethods(storeId: Int): List<PayoutMethod> =
        withRepositoryContext {
            try {
                pgTradeInClient.getPayoutMethods(storeId = storeId)
            } catch (e: AdCentralClientException) {
                logger.w(exception = e) { "Unexpected error message" }
                listOf()
            }
        }

    /**
     * Returns the created PayoutMethod as the client reports it, or null after a logged client
     * failure.
     */
    suspend fun createPayoutMethods(payoutMethod: PayoutMethod): PayoutMethod? =
        withRepositoryContext {
            try {
                pgTradeInClient.createPayoutMethod(payoutMethod = payoutMethod)
            } catch (e: AdCentralClientException) {
                logger.w(exception = e) { "Unexpected error message" }
                null
            }
        }

    /**
     * Returns the updated PayoutMethod from the client, or null after a logged client failure.
     */
    suspend fun updatePayoutMethod(payoutMethod: PayoutMethod): PayoutMethod? =
        withRepositoryContext {
            try {
                pgTradeInClient.updatePayoutMethod(payoutMethod = payoutMethod)
            } catch (e: AdCentralClientException) {
                logger.w(exception = e) { "Unexpected error message" }
                null
            }
        }

    /**
     * Takes the numeric id and a reason and returns the whole BuyBack. updateBuyBackCancel takes
     * the String id and returns an Int.
     */
    suspend fun cancelTradeIn(id: Int, cancellationDetails: String): BuyBack? = withRepositoryContext {
        try {
            pgTradeInClient.cancelTradeIn(id, cancellationDetails)
        } catch (e: AdCentralClientException) {
            logger.w(e) { "Unexpected error message" }
            null
        }
    }

    /**
     * No wrapper and no catch, so any exception from the service reaches the caller. The same
     * holds for the settings and quote methods that follow, up to getQuotesForCustomer.
     */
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
        // Returns the store's settings straight from the client. Whatever nullability the client
        // gives is passed through.
        return pgTradeInClient.getTradeinStoreSettings(storeId)
    }

    suspend fun createOrUpdateTradeinQuoteSettings(tradeinStoreSettings: TradeinStoreSettings): Int? {
        // Hands the whole settings object to the client's create-or-update call and returns its
        // Int result unchanged.
        return pgTradeInClient.createOrUpdateTradeinStoreSettings(tradeinStoreSettings)
    }

    suspend fun sendQuote(quote: SendQuoteRequest): TradeinQuote? {
        // Sends the quote through the check-in service and returns the quote it reports back.
        return apiClient.buyback.sendQuote(quote)
    }

    suspend fun getQuotes(storeId: Int): List<TradeinQuote>? {
        return pgTradeInClient.getQuotes(storeId)
    }

    suspend fun searchQuotes(storeId: Int, query: String, statuses: List<TradeinQuoteStatuses>, limit: Int, offset: Int): List<TradeinQuote>? {
        // The repository takes storeId before query, but the client takes query first. The swap is
        // done here, so the two orders must not be aligned by position.
        return pgTradeInClient.searchQuotes(query, storeId, statuses, limit, offset)
    }

    /**
     * Unlike the quote methods just above, a client failure here is caught, logged and turned into
     * null.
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
     * Returns Unit on success and null when the client throws, so callers can tell the two apart.
     * The device details are optional and forwarded as null when absent.
     */
    suspend fun setQuoteAsConverted(tradeInId: Int, deviceModel: DeviceModel?, deviceCapacity: DeviceModelCapacity?, deviceCarrierMode: DeviceCarrierModes?): Unit?
            = withRepositoryContext { try { pgTradeInClient.setQuoteAsConverted(tradeInId, deviceModel, deviceCapacity, deviceCarrierMode) } catch (e: AdCentralClientException) { logger.w(e) { "Unexpected error message" } ; null } }

    suspend fun getTradeinTopPricing(countryCode: String, organizationId: Int, modelId: Int, carrierMode: DeviceCarrierModes?, deviceModelCapacityId: Int?): TradeInPricing? {
        // carrierMode and deviceModelCapacityId may be null and are passed to the service
        // unchanged. Nothing is caught.
        return apiClient.buyback.getTradeinTopPricing(countryCode, organizationId, modelId, carrierMode, deviceModelCapacityId)
    }

    // Returns the saved device test id after linking it to the trade-in
    suspend fun createTradeInTest(storeId: Int, tradeInId: Int, deviceTest: DeviceTest): Int? = withRepositoryContext {
        // also runs the link only when the saved test id is non-null, then returns that same id. A
        // null from the save skips the link and yields null. If linking throws, the test stays
        // saved and the exception reaches the caller.
        pgDeviceClient.createOrUpdateDeviceTest(deviceTest)?.also { testResult ->
            pgTradeInClient.createOrUpdateTradeinTestRelationship(storeId, tradeInId, testResult)
        }
    }

    suspend fun findDeviceTest(deviceTestId: Int) = withRepositoryContext {
        // No catch, so a device client failure propagates. The test is read by its id alone.
        pgDeviceClient.getDeviceTest(deviceTestId)
    }

  suspend fun updateDeviceTest(tradeinId: Int, deviceTest: DeviceTest) =
    withRepositoryContext {
      // Saves the test first, and the trade-in link is made only when the save returns non-null.
      val testResult = pgDeviceClient
        .createOrUpdateDeviceTest(deviceTest)
      if (testResult != null)
        pgTradeInClient.createOrUpdateTradeinTestRelationship(deviceTest.storeId, tradeinId, deviceTest.id)
      // The saved result is returned whether or not the link step ran.
      testResult
    }

  suspend fun getWorkingMovilBakPrice(deviceModel: String, storage: String) =
    withRepositoryContext {
      // Each of the three price getters requests the full pricing record and keeps one field, so
      // calling two of them makes two requests. A null pricing record gives null.
      apiClient.buyback.getMovilBakPricing(deviceModel, storage)?.workingPrice
    }

  suspend fun getNotWorkingMovilBakPrice(deviceModel: String, storage: String) =
    withRepositoryContext {
      // Same request as the working price, but keeps notWorkingPrice.
      apiClient.buyback.getMovilBakPricing(deviceModel, storage)?.notWorkingPrice
    }

  suspend fun getCrackedMovilBakPrice(deviceModel: String, storage: String) =
    withRepositoryContext {
      // Same request again, but keeps crackedPrice.
      apiClient.buyback.getMovilBakPricing(deviceModel, storage)?.crackedPrice
    }

  suspend fun getContractText(organizationId: Int, countryCode: String, isMainstream: Boolean): String {
    return withRepositoryContext {
      // When isMainstream is true, this lookup must return non-null, because the !! on the next
      // line throws otherwise.
      val mainstreamId = apiClient.organization.getAdCentralOrganizationId()
      // Mainstream contracts are looked up under the AdCentral organization instead of the given one
      val partnerId = if (isMainstream) mainstreamId!! else organizationId
      // partnerId selects whose settings are read, and countryCode narrows them to one country. A
      // null settings object leads to the default text below.
      val contractTemplate: TradeInSettings? = apiClient.buyback.getTradeinContractTemplate(partnerId, countryCode)
      // Built from localized strings: seller label and text, a blank line, then buyer label and
      // text. It is used only when no stored template value exists.
      val defaultContractText =
        ("${MR.strings.i_the_undersigned.localized()} ${MR.strings.buyback_pdf_seller.localized()}, ${MR.strings.buyback_pdf_seller_text.localized()}" +
                "\n\n ${MR.strings.buyback_pdf_buyer.localized()}, ${MR.strings.buyback_pdf_buyer_text.localized()}")
      // Returns the stored contractTemplate value itself when present and otherwise the localized
      // default, so the result is never null.
      if (contractTemplate?.contractTemplate != null) contractTemplate.contractTemplate!! else defaultContractText
    }
  }

  suspend fun getTradeInTest(storeId: Int, testId: Int, tradeinId: Int): DeviceTest? = withRepositoryContext {
    // Fetched through the trade-in client by store, test and trade-in id. Nothing is caught.
    pgTradeInClient.getTradeInTest(storeId, testId, tradeinId)
  }

  suspend fun getSignatureTemplate(organizationId: Int, countryCode: String, type: TradeinSignatureTypes): String? = withRepositoryContext {
    // A missing organization is logged and yields null before any template lookup.
    val organization = apiClient.organization.getOrganization(organizationId)
    if (organization == null) {
      logger.w { "Doesn't exists an organization $organizationId" }
      return@withRepositoryContext null
    }

    // Standard organizations use the templates of the AdCentral organization
    val isStandard = organization.type == OrganizationTypes.STANDARD
    // The !! means a null id from getAdCentralOrganizationId throws NullPointerException here, for
    // standard and non-standard organizations alike.
    val mainstreamId = apiClient.organization.getAdCentralOrganizationId()!!
    val partnerId = if (isStandard) mainstreamId else organizationId
    // settings may be null, and every field read below uses ?. or == true. A missing settings
    // object therefore behaves like one with no templates and no signature flags.
    val settings = apiClient.buyback.getTradeinContractTemplate(partnerId, countryCode)
    // For the chosen type, the stored value is treated as a file name to download, not as template
    // text. The when has no else, so a new TradeinSignatureTypes entry needs a branch here and in
    // the fallback below.
    val fileName = when (type) {
      TradeinSignatureTypes.CONTRACT -> settings?.contractTemplate
      TradeinSignatureTypes.TERMS -> settings?.termsTemplate
    }
    // A null or blank file name falls back to built-in HTML, but only when the matching show flag
    // is true; otherwise the result is null. Example: settings with an empty termsTemplate and
    // showTermsSignature false give null for TERMS.
    if (fileName.isNullOrBlank()) {
      logger.w { "Doesn't exists template for $partnerId and type:$type using default template" }
      return@withRepositoryContext when (type) {
        TradeinSignatureTypes.CONTRACT -> if (settings?.showContractSignature == true) defaultContractSignatureTemplate() else null
        TradeinSignatureTypes.TERMS -> if (settings?.showTermsSignature == true) defaultContractTermsTemplate() else null
      }
    }
    // The download is keyed by organization uuid. For a standard organization that is the uuid of
    // the organization with mainstreamId, and the !! requires that organization to exist.
    val uuid = if (!isStandard) organization.uuid else apiClient.organization.getOrganization(mainstreamId)!!.uuid
    // The downloaded template is the method's result. Its failures are not caught here.
    apiClient.buyback.downloadTradeinContractTemplate(uuid, countryCode, fileName, type)
  }

  suspend fun getContractChecks(buybackId: Int): List<TradeInContractCheck>? = withRepositoryContext {
    // Reads the contract checks recorded for one buyback through the check-in service. Nothing is
    // caught.
    apiClient.buyback.getTradeinContractChecks(buybackId)
  }

  suspend fun getTradeinPricingDeviceModelIds(organizationId: Int, countryCode: String) = withRepositoryContext {
    // Returns the device model ids that have pricing for the organization and country, as the
    // service reports them.
    apiClient.buyback.getTradeinPricingDeviceModelIds(organizationId, countryCode)
  }

  /**
   * Reads the same settings object that getContractText and getSignatureTemplate use, but always
   * for the given organizationId, without any substitution of the mainstream organization.
   */
  suspend fun getTradeInSettings(organizationId: Int, countryCode: String): TradeInSettings? = withRepositoryContext {
    apiClient.buyback.getTradeinContractTemplate(organizationId, countryCode)
  }

    /**
     * Declared non-null and with no catch, so the device client's model is passed through and any
     * failure propagates.
     */
    suspend fun getDeviceModel(modelName: String): DeviceModel = withRepositoryContext {
        pgDeviceClient.getDeviceModelByName(modelName)
    }

    /**
     * Lists the capacities for one model id without pricing; getDeviceModelCapacitiesWithPricing
     * at the end adds organization pricing.
     */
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
        // Returns nothing, because the service's response is discarded and exceptions propagate.
        // The optional email, details and buybackId default to null and are sent as null.
        withRepositoryContext {
            apiClient.buyback.createTradeinTransaction(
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
        // capacity, carrierMode and grade default to null and are passed on as null. The return
        // type is non-null, so a missing match must surface as an exception from the service call.
        apiClient.buyback.getTradeInPricingModel(organizationId, countryCode, brandName, modelName, capacity, carrierMode, grade)
    }

    suspend fun getTradeinPaymentsTransaction(storeId: Int, tradeinId: Int): TradeinPaymentTransaction =
            withRepositoryContext {
                // Declared non-null with no catch, so a client failure or missing transaction
                // reaches the caller as an exception.
                pgTradeInClient.getTradeinPaymentsTransaction(storeId, tradeinId)
            }

    suspend fun getTradeinFiscalCode(tradeinId: Int): TradeinFiscalCode = withRepositoryContext {
        // Same pattern: the fiscal code for one trade-in, with no catch.
        pgTradeInClient.getTradeinFiscalCode(tradeinId)
    }

    suspend fun updateTradeInPaymentStatus(id: Int, status: TradeinPaymentStatus) =
            pgTradeInClient.updateTradeInPaymentStatus(id, status)

    /**
     * grade is a String here, unlike the TradeinGradingTypes used by updateBuyBackTestGrade. The
     * updated BuyBack is returned and failures propagate.
     */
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
        // Arguments go by position, so their order must match the client. search may be null,
        // first and offset page the results, and deviceType defaults to null.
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
        // Looks the campaign up by the numeric buyback id. The non-null return type means a
        // failure propagates instead of becoming null.
        pgTradeInClient.getTradeInCampaign(buybackId)
    }

    suspend fun getSamsungImeiStatus(imei: String): Boolean = withRepositoryContext {
        try {
            // A ServiceException yields false, so false means either the service reported false or
            // the request failed. Only the cause's message is logged, which is null when no cause
            // is attached.
            apiClient.buyback.getSamsungImeiStatus(imei)
        } catch (exception: ServiceException) {
            logger.e(exception.cause?.message)
            false
        }
    }

    suspend fun onBurnSamsungImei(request: BurnImeiRequest): Unit = withRepositoryContext {
        try {
            // A ServiceException is logged as an error and swallowed, so the caller cannot tell a
            // failed request from a successful one.
            apiClient.buyback.onBurnSamsungImei(request)
        } catch (exception: ServiceException) {
            logger.e(exception.cause?.message)
        }
        // The explicit Unit makes both paths return Unit, matching the declared type.
        Unit
    }

    suspend fun createTradeInCampaign(tradeInCampaign: TradeInCampaign): TradeInCampaign = withRepositoryContext {
        // Returns the campaign as created by the client. Nothing is caught.
        pgTradeInClient.createTradeInCampaign(tradeInCampaign)
    }

    private fun defaultContractSignatureTemplate(): String {
        // Returned by getSignatureTemplate for CONTRACT only when no file name is stored and
        // showContractSignature is true. The text is fixed English, unlike the localized default
        // in getContractText.
        return "<div id=\"terms_s_t\">\n        <p class=\"terms-paragraph\">I, the undersigned Seller, agree to sell the above-described personal property for the purchase price and certify that all the information in this document is true and accurate to the best of my knowledge.</p>\n        <p class=\"terms-paragraph\">I, the undersigned Buyer, recognize this document as a receipt for the personal property in exchange for the purchase price. I understand that the personal property is being sold in \"as is\" condition and that after the sale, I will agree not to hold the Seller liable for any found defects.</p>\n    </div>"
    }

    /**
     * Fallback terms HTML for the TERMS case of getSignatureTemplate, used only when
     * showTermsSignature is true. It is a raw string without trimIndent, so the line breaks and
     * leading spaces stay in the returned text.
     */
    private fun defaultContractTermsTemplate() = """<div id="terms_s_t">
        <p style="margin-top: 0;">DEVICE BUYBACK SERVICE AGREEMENT</p>

        <p class="terms-subtitle">1. Agreement Acceptance</p>
        <p class="terms-paragraph">By participating in the Device Buyback Program, you ("Seller") acknowledge and
            accept the terms and conditions stated herein. It is essential that you thoroughly read and understand these
            terms, which outline your rights and obligations.</p>

        <p class="terms-subtitle">2. Device Return and Data Liability</p>
        <p class="terms-paragraph">The "Buyer" and its related parties, including suppliers and vendors, cannot
            return any device that you trade-in as part of the Buyback Program. You, the Seller, are solely responsible for
            the transfer of any data you wish to retain prior to selling the device. The Buyer is not liable for any loss of
            data from devices sold under this program, and any data on your device will be permanently deleted and cannot be
            retrieved.</p>

        <p class="terms-subtitle">3. Data Privacy</p>
        <p class="terms-paragraph">You agree that before selling your device, you have undertaken the following
            actions to protect your privacy:</p>

        <p><b>a)</b> Erased all personal, confidential, or sensitive data stored on your device,
            including but not limited to contacts, messages, call logs, photos, calendars, emails, videos, and browser
            history.</p>
        <p><b>b)</b> Removed any SIM and memory cards, where applicable.</p>
        <p><b>c)</b> Performed a factory reset on your device.</p>
        <p><b>d)</b> Deactivated all services connected to your device.</p>

        <p>The Buyer, including its suppliers and vendors, holds no responsibility for the
            deletion of any personal, confidential, or sensitive information from your device, and cannot guarantee the
            removal of any remaining data.</p>
        <p>If you do not erase all personal, confidential, and sensitive data from your
            device, the Buyer and its related parties are not liable for any damages you may suffer as a result of the data
            being accessed.</p>

        <p class="terms-subtitle">4. Charges Responsibility</p>
        <p class="terms-paragraph">The Buyer and its related parties bear no responsibility for any charges
            accrued at any time in relation to your device. Any such charges are your responsibility.</p>

        <p class="terms-subtitle">5. Ownership Affirmation</p>
        <p class="terms-paragraph">You affirm that you are the legal owner of the device being sold, and that the
            device is not lost, stolen, or subject to any third-party claims or liens.</p>

        <p class="terms-subtitle">6. Age Limitation</p>
        <p class="terms-paragraph">The Buyback Program is not available to minors. You must be at least 18 years
            of age to participate.</p>

        <p class="terms-subtitle">7. Quote Validity1</p>
        <p class="terms-paragraph">The quoted value for any device is valid for up to 48 hours from the quote
            date.</p>

        <p class="terms-subtitle">8. Liability Limitation</p>
        <p class="terms-paragraph">To the maximum extent permitted by applicable law, the Buyer, along with its
            suppliers and vendors, shall not be liable for more than the buyback value of the device. Under no circumstances
            shall the Buyer, its vendors, or suppliers be liable for any indirect, consequential, special, punitive,
            incidental, or exemplary damages, whether foreseeable or unforeseeable, even if advised of the possibility of
            such damages, arising out of any buyback of your device. of duty or the obligations of business it will
            frequently occur that pleasures have to be repudiated and annoyances accepted. The wise man therefore always
            holds in these matters to this principle of selection: he rejects pleasures to secure other greater pleasures,
            or else he endures pains to avoid worse pains.</p>
    </div>"""

    /**
     * Fetches a tradein report for a date range in a specific organization
     * @param since The start date of the range
     * @param until The end date of the range
     * @param organizationId The id of the organization
     * @return a list of [TradeinManagerReport] representing the tradein report
     */
    suspend fun getTradeinsReport(
        since: Instant,
        until: Instant,
        organizationId: Int
    ) = withRepositoryContext {
        // The date range and organization id go to the client unchanged. Failures propagate.
        pgTradeInClient.getTradeinsReport(since, until, organizationId)
    }

    /**
     * Gets contract check configurations for an organization
     * @param organizationId The organizationId to get the configurations for
     * @return A list of [TradeInContractCheck] with the configuration results
     */
    suspend fun getContractChecksByOrganization(organizationId: Int) = withRepositoryContext {
        // Reads the organization-wide check configuration, unlike getContractChecks, which reads
        // the checks of one buyback through the check-in service.
        pgTradeInClient.getContractChecksByOrganization(organizationId)
    }

    /**
     * Creates a tablet manual test for a tradein
     * @param storeId the ID of the store issuing the request
     * @param type A [TradeinTabletManualTestTypes] representing the type of test to perform
     * @param tradeinId The ID of the tradein to assign the test in
     * @param description A description of the test result
     * @param reduction The price reduction applied in case of a failed result
     * @return The created [TradeinTabletManualTest]
     */
    suspend fun createTradeinTabletManualTest(
        storeId: Int,
        type: TradeinTabletManualTestTypes,
        tradeinId: Int,
        description: String,
        reduction: Int
    ) = withRepositoryContext {
        // All values are forwarded to the client unchanged, including reduction, and any failure
        // propagates.
        pgTradeInClient.createTradeinTabletManualTest(storeId, type, tradeinId, description, reduction)
    }

    /**
     * Converts a HEIC file to use JPG format
     * @param fileContent Base 64 encoded file to convert
     * @return file content in base64 but converted to JPG format, or null if the service fails
     */
    suspend fun convertHeicFile(fileContent: String) = withRepositoryContext {
        try {
            // Only ServiceException is caught, and it gives null. Here the warning uses the
            // overload that takes the message as a plain string.
            apiClient.buyback.convertHeicFile(fileContent)
        } catch (e: ServiceException) {
            logger.w(e, "Unexpected error message")
            null
        }
    }

    /**
     * Saves the content of a file into the phone
     * @param resourcesPath The resources path to save the file. (This path is independent of the files directory)
     * @param fileName The name of the file
     *
     * @param content The content file to use for saving as byteArray
     *
     * @return The file name
     */
    suspend fun saveLocalFile(
        resourcesPath: String,
        fileName: String,
        content: ByteArray
    ): String = withRepositoryContext {
        // Any exception from saveLocalFileContent is logged as an error and rethrown unchanged, so
        // callers still see the failure. The suppression silences the rule against catching the
        // generic Exception type.
        @Suppress("TooGenericExceptionCaught") try {
            saveLocalFileContent(resourcesPath, fileName, content)
        } catch (e: Exception) {
            logger.e(e)
            throw e
        }
    }

    /**
     * Gets the priced capacities for a device
     * @param modelId The ID of the device model to get the not-contract pricing prices
     * @param organizationId The ID of the organization to get specific not-contract pricing prices
     * @return A list of [DeviceModelCapacity] associated to the model with its pricing
     */
    suspend fun getDeviceModelCapacitiesWithPricing(
        modelId: Int,
        organizationId: Int
    ) = withRepositoryContext {
        // Uses pgTradeInClient, whereas getDeviceModelCapacities uses pgDeviceClient.
        // organizationId selects which prices are attached, and failures propagate.
        pgTradeInClient.getDeviceModelCapacitiesWithPricing(modelId, organizationId)
    }
}
