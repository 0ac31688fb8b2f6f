// Stand-in for the program's backend: trade-ins (buy-backs, pricing, contracts, files, payouts, quotes, campaigns).
package com.adcentral.server

import com.adcentral.client.model.device.DeviceCarrierModes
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
import com.adcentral.client.model.device.DeviceModel
import com.ralrovio.checkin.server.model.buyback.BuybackContractFileCreateRequest
import com.ralrovio.checkin.server.model.buyback.BuybackFileCreateResponse
import com.ralrovio.checkin.server.model.buyback.BuybackImageFileCreateRequest
import com.ralrovio.checkin.server.model.buyback.BuybackImageFileCreateResponse
import com.ralrovio.checkin.server.model.buyback.BuybackImageFileGetResponse
import com.ralrovio.checkin.server.model.buyback.PricingDeviceModelIdsRequest
import com.ralrovio.checkin.server.model.buyback.PricingDeviceModelIdsResponse
import com.ralrovio.checkin.server.model.buyback.PricingModelRequest
import com.ralrovio.checkin.server.model.buyback.PricingModelResponse
import com.ralrovio.checkin.server.model.buyback.TradeInContractFileRequest
import com.ralrovio.checkin.server.model.buyback.TradeInContractFileResponse
import com.ralrovio.checkin.server.model.buyback.TradeInDefaultPricingRequest
import com.ralrovio.checkin.server.model.buyback.TradeInDefaultPricingResponse
import com.ralrovio.checkin.server.model.buyback.TradeInDefaultPricingsRequest
import com.ralrovio.checkin.server.model.buyback.TradeInPricingByGradeRequest
import com.ralrovio.checkin.server.model.buyback.TradeInPricingByGradeResponse
import com.ralrovio.checkin.server.model.buyback.TradeInTemplateRequest
import com.ralrovio.checkin.server.model.buyback.TradeInTemplateResponse
import com.ralrovio.checkin.server.model.buyback.TradeInTopPricingRequest
import com.ralrovio.checkin.server.model.device.ConvertFileResponse
import com.ralrovio.checkin.server.model.device.ConvertHeicFileRequest
import com.ralrovio.checkin.server.model.push.StorePushMessage
import com.ralrovio.checkin.server.model.tradeins.ContractSmsRequest
import com.ralrovio.checkin.server.model.tradeins.MovilBakPrice
import com.ralrovio.checkin.server.model.tradeins.MovilBakPriceRequest
import com.ralrovio.checkin.server.model.tradeins.MovilBakPriceResponse
import com.ralrovio.checkin.server.model.tradeins.SendQuoteRequest
import com.ralrovio.checkin.server.model.tradeins.SendQuoteRespond
import com.ralrovio.gsm.client.BurnImeiRequest
import com.ralrovio.gsm.client.DeviceGsmDataResponse
import com.ralrovio.gsm.client.GsmV2ContentResponse
import com.ralrovio.gsm.client.PrologMobileContentResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receiveParameters
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.time.Duration.Companion.days

/** The data of the trade-ins, leads and reviews modules (one holder, so Backend keeps one line for them). */
class ModuleData {
    val tradeIns = TradeInsData()
    val leads = LeadsData()
    val reviews = ReviewsData()
}

/** A price of the manager's list ([organizationId] set) or of the default list (null), with the catalogue ids it is for. */
@Serializable
data class PriceEntry(
    val organizationId: Int? = null,
    val brandName: String = "",
    val modelId: Int = 0,
    val modelName: String = "",
    val capacityId: Int = 0,
    val capacity: Int = 0,
    val countryCode: String = "",
    val carrierMode: DeviceCarrierModes? = null,
    val grade: TradeinGradingTypes? = null,
    val price: Double = 0.0,
    val id: Int = 0,
) {
    fun pricing() = TradeInPricing(id, organizationId, modelName, countryCode, capacity, carrierMode, grade, price)
}

/** A campaign bonus offered for trading in a device, for an organization's stores in one country. */
@Serializable
data class DeviceCampaignEntry(
    val organizationId: Int = 0,
    val countryCode: String = "",
    val deviceType: DeviceTypes = DeviceTypes.SMARTPHONE,
    val campaign: TradeinDeviceCampaign = TradeinDeviceCampaign(),
)

/**
 * What the web back-office sets and the desktop only reads (control route): price lists, contract
 * settings and templates (keyed `organizationUuid/countryCode/fileName`), contract checks, device
 * campaigns, and the IMEIs the blacklist reports.
 */
@Serializable
class TradeInsSetUp(
    val pricings: List<PriceEntry> = emptyList(),
    val settings: List<TradeInSettings> = emptyList(),
    val templates: Map<String, String> = emptyMap(),
    val contractChecks: List<TradeInContractCheck> = emptyList(),
    val deviceCampaigns: List<DeviceCampaignEntry> = emptyList(),
    val blacklistedImeis: List<String> = emptyList(),
)

class TradeInFile(val bytes: ByteArray, val contentType: String, val name: String, val feedId: String? = null) {
    var uploaded = false
    var type: BuybackImageType? = null
}

class TradeInsData {
    val buyBacks = LinkedHashMap<Int, BuyBack>()
    val testIds = HashMap<Int, Int>()
    val guaranteed = HashMap<Int, PricingData>()
    val feeds = LinkedHashMap<String, BuyBackActivityFeed>()
    val files = HashMap<String, TradeInFile>()
    val contracts = mutableListOf<Contract>()
    val fiscalCodes = HashMap<Int, String>()
    val pricings = mutableListOf<PriceEntry>()
    val settings = mutableListOf<TradeInSettings>()
    val templates = HashMap<String, String>()
    val contractChecks = mutableListOf<TradeInContractCheck>()
    val deviceCampaigns = mutableListOf<DeviceCampaignEntry>()
    /** The one blacklist every IMEI look-up reads: the `checkin.blacklist` setting, plus what the control route adds. */
    val blacklisted = System.getProperty("checkin.blacklist").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.toHashSet()
    val samsungBurned = HashSet<String>()
    val storeSettings = HashMap<Int, TradeinStoreSettings>()
    val payoutMethods = LinkedHashMap<Int, PayoutMethod>()
    val campaigns = mutableListOf<TradeInCampaign>()
    val quotes = LinkedHashMap<Int, TradeinQuote>()
    val transactions = mutableListOf<TradeinPaymentTransaction>()
    val tabletTests = mutableListOf<TradeinTabletManualTest>()

    fun byKey(key: String): BuyBack? = buyBacks.values.firstOrNull { it.uuid == key } ?: key.toIntOrNull()?.let { buyBacks[it] }

    /** The organization's own price matching [match] wins over the default list's. */
    fun price(organizationId: Int, match: (PriceEntry) -> Boolean): List<PriceEntry> =
        pricings.filter { it.organizationId == organizationId && match(it) }.ifEmpty { pricings.filter { it.organizationId == null && match(it) } }

    /** A quote lapses after its store's valid days. */
    fun quote(quote: TradeinQuote): TradeinQuote {
        val days = storeSettings[quote.storeId]?.quoteValidDays ?: TradeinStoreSettings().quoteValidDays
        val lapsed = quote.status == TradeinQuoteStatuses.SENT && (quote.createTime ?: return quote) + days.days < Clock.System.now()
        return if (lapsed) quote.copy(status = TradeinQuoteStatuses.EXPIRED) else quote
    }
}

/** Diagnostic credits a buy-back costs. */
const val TRADE_IN_AD_COINS = 2

private val Backend.tradeIns get() = moduleData.tradeIns

/** The buy-back [key] (uuid or id) when the caller may use its store. */
fun Backend.buyBackOf(userId: String, key: String): BuyBack =
    (tradeIns.byKey(key) ?: notFound("trade-in $key")).also { storeOf(userId, it.storeId) }

private fun Backend.saveBuyBack(buyBack: BuyBack): BuyBack = buyBack.also { tradeIns.buyBacks[it.id] = it }

/** The caller's organization [organizationId] (or the vendor's, whose templates standard organizations use). */
fun Backend.readableOrganization(userId: String, organizationId: Int) {
    if (organizationId != vendorOrganizationId && organizationOf(userId)?.id != organizationId) forbidden("organization $organizationId")
}

private fun Instant?.within(from: Instant?, until: Instant?) =
    this != null && (from == null || this >= from) && (until == null || this <= until)

private fun BuyBack.matches(query: String) = query.isBlank() || listOfNotNull(uuid, id.toString(), imei, deviceModel, deviceManufacturer)
    .any { it.contains(query.trim(), ignoreCase = true) }

private fun BuyBack.deviceStatus() = when (status) {
    TradeinStatusModes.LABEL_SENT, TradeinStatusModes.SHIPPED -> TradeinDeviceStatuses.SHIPPED
    TradeinStatusModes.SOLD_ELSEWHERE, TradeinStatusModes.COMPLETED -> TradeinDeviceStatuses.SOLD
    else -> TradeinDeviceStatuses.IN_STORE
}

private fun <T> List<T>.page(offset: Int, limit: Int) = drop(offset.coerceAtLeast(0)).take(limit.coerceAtLeast(0))

/** A white picture holding [lines] of text: signatures and vouchers. */
fun textPng(lines: List<String>, fontSize: Int = 22): ByteArray {
    System.setProperty("java.awt.headless", "true")
    val height = 30 + lines.size * (fontSize + 10)
    val image = BufferedImage(600, height, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply {
        color = Color.WHITE
        fillRect(0, 0, image.width, image.height)
        color = Color.BLACK
        font = Font(Font.SERIF, Font.ITALIC, fontSize)
        lines.forEachIndexed { index, line -> drawString(line, 20, 20 + (index + 1) * (fontSize + 10) - 10) }
        dispose()
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

fun ApiRegistry.tradeInClients() {
    val registry = this
    client("TradeInClient") {
        method<BuyBack?>("getBuyBack") { backend.tradeIns.byKey(arg("id"))?.also { backend.storeOf(userId, it.storeId) } }
        method<List<BuyBack>>("getBuyBacks") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            backend.tradeIns.buyBacks.values.filter { it.storeId == storeId }.sortedByDescending { it.createTime }.page(arg("offset"), arg("limit"))
        }
        method<List<BuyBack>>("searchBuyBacks") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            val query = arg<String>("query")
            val statuses = arg<List<TradeinStatusModes>?>("status").orEmpty()
            val campaign = arg<List<Boolean>?>("campaignStatus").orEmpty()
            val data = backend.tradeIns
            data.buyBacks.values.filter { buyBack ->
                buyBack.storeId == storeId && buyBack.matches(query) && buyBack.createTime.within(arg("from"), arg("until")) &&
                    (statuses.isEmpty() || buyBack.status in statuses) &&
                    (campaign.isEmpty() || data.campaigns.any { it.buybackId == buyBack.id } in campaign)
            }.sortedByDescending { it.createTime }.page(arg("offset"), arg("limit"))
        }
        method<List<BuyBack>>("getTradeInsByOrganizationId") {
            val organizationId = arg<Int>("organizationId")
            backend.readableOrganization(userId, organizationId)
            val stores = arg<List<Int>>("stores")
            val deviceStatuses = arg<List<TradeinDeviceStatuses>>("deviceStatuses")
            val payments = arg<List<TradeinPaymentStatus>>("paymentStatus")
            val statuses = arg<List<String>>("statuses")
            val search = arg<String>("search")
            backend.tradeIns.buyBacks.values.filter {
                backend.stores[it.storeId]?.store?.organizationId == organizationId && (stores.isEmpty() || it.storeId in stores) &&
                    (deviceStatuses.isEmpty() || it.deviceStatus() in deviceStatuses) &&
                    (payments.isEmpty() || (it.paymentStatus ?: TradeinPaymentStatus.PENDING) in payments) &&
                    (statuses.isEmpty() || it.status.name in statuses) && it.matches(search) && it.createTime.within(arg("since"), arg("to"))
            }.sortedByDescending { it.createTime }.page(arg("offset"), arg("first"))
        }
        method<List<BuyBack>>("getBuyBacksByDate") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            backend.tradeIns.buyBacks.values.filter { it.storeId == storeId && it.createTime.within(arg("from"), arg("until")) }
                .sortedByDescending { it.createTime }
        }
        method<List<BuyBack>>("getBuyBacksByDatePerOrganization") {
            val organizationId = arg<Int>("organizationId")
            backend.readableOrganization(userId, organizationId)
            backend.tradeIns.buyBacks.values.filter {
                backend.stores[it.storeId]?.store?.organizationId == organizationId && it.createTime.within(arg("from"), arg("until"))
            }.sortedByDescending { it.createTime }
        }
        method<BuyBack?>("createEmptyBuyback") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            backend.saveBuyBack(BuyBack(id = backend.nextId(), uuid = UUID.randomUUID().toString(), storeId = storeId, createTime = Clock.System.now()))
        }
        method<BuyBack?>("cancelTradeIn") {
            val buyBack = backend.buyBackOf(userId, arg<Int>("id").toString())
            backend.saveBuyBack(buyBack.copy(status = TradeinStatusModes.CANCELLED)).also {
                backend.mail(backend.storeState(it.storeId).store.email, "Trade-in ${it.id} cancelled", arg("cancellationDetails"))
            }
        }
        method<BuyBack>("updateTradeInGrade") {
            val buyBack = backend.buyBackOf(userId, arg<Int>("id").toString())
            val grade = arg<String>("grade").let { name -> TradeinGradingTypes.entries.firstOrNull { it.name == name } }
                ?: refuse(HttpStatusCode.BadRequest, "unknown grade")
            backend.saveBuyBack(buyBack.copy(grade = grade, cost = arg<Double>("guaranteedPrice")))
        }
        method<Unit>("updateTradeInPaymentStatus") {
            val buyBack = backend.buyBackOf(userId, arg<Int>("id").toString())
            backend.saveBuyBack(buyBack.copy(paymentStatus = arg<TradeinPaymentStatus>("status")))
        }
        method<List<TradeinManagerReport>>("getTradeinsReport") {
            val organizationId = arg<Int>("organizationId")
            backend.readableOrganization(userId, organizationId)
            backend.tradeIns.buyBacks.values.filter {
                backend.stores[it.storeId]?.store?.organizationId == organizationId && it.createTime.within(arg("since"), arg("until"))
            }.groupBy { it.storeId to it.status }.map { (key, list) ->
                TradeinManagerReport(key.first, key.second, list.size, list.sumOf { it.cost ?: 0.0 })
            }
        }

        // Buy-back steps: each saves what the step found and answers the buy-back's id.
        fun ApiRegistry.Methods.step(name: String, change: ApiCall.(BuyBack) -> BuyBack) = method<Int>(name) {
            backend.saveBuyBack(change(backend.buyBackOf(userId, arg("id")))).id
        }
        step("updateBuyBackCustomer") { it.copy(customerId = arg<Int>("customerId")) }
        step("updateBuyBackTest") { it.also { b -> backend.tradeIns.testIds[b.id] = arg("testId") } }
        step("updateBuyBackTestChecked") { it }
        step("updateBuyBackTestMade") {
            it.copy(deviceManufacturer = arg("deviceManufacturer"), deviceModel = arg("deviceModel"), imei = arg("deviceImei"))
        }
        step("updateBuyBackTestImei") { it }
        step("updateBuyBackTestGrade") { it.copy(cost = arg<Float>("cost").toDouble(), grade = arg<TradeinGradingTypes>("grade")) }
        step("updateBuyBackTestItems") {
            arg<PricingData?>("pricingData")?.let { data -> backend.tradeIns.guaranteed[it.id] = data }
            it.copy(
                testExternal = arg<JsonElement?>("testExternal"), testCosmetics = arg<JsonElement?>("testCosmetics"),
                cost = arg<Float>("cost").toDouble(), deviceManufacturer = arg("deviceManufacturer"), deviceModel = arg("deviceModel"),
                grade = arg<TradeinGradingTypes>("grade"), imei = arg("imei"),
            )
        }
        step("updateBuyBackStatus") { it.copy(status = arg<TradeinStatusModes>("status")) }
        step("updateBuyBackCancel") { it.copy(status = TradeinStatusModes.CANCELLED) }
        step("updateBuyBackOfferAccepted") { it.copy(status = TradeinStatusModes.APPROVED) }
        step("updateBuyBackSold") {
            it.copy(status = TradeinStatusModes.PURCHASED, paymentStatus = it.paymentStatus ?: TradeinPaymentStatus.PENDING)
        }
        method<BuyBack?>("updateBuyBackTestItemsImei") {
            val buyBack = backend.buyBackOf(userId, arg("id"))
            backend.saveBuyBack(
                buyBack.copy(
                    cost = arg<Float>("cost").toDouble(), deviceManufacturer = arg("deviceManufacturer"),
                    deviceModel = arg("deviceModel"), imei = arg("deviceImei"),
                ),
            )
        }

        // Device tests of a trade-in: the test itself is kept by the device tests' own client.
        method<DeviceTest?>("getTradeInTest") {
            val buyBack = backend.buyBackOf(userId, arg<Int>("tradeinId").toString())
            val testId = arg<Int>("testId").takeIf { backend.tradeIns.testIds[buyBack.id] == it } ?: return@method null
            val handler = registry.handlers["DeviceClient/getDeviceTest"] ?: return@method null
            wire.decodeFromJsonElement(DeviceTest.serializer().nullable, ApiCall(backend, session, buildJsonObject { put("testId", testId) }).handler())
        }
        method<Unit>("createOrUpdateTradeinTestRelationship") {
            val buyBack = backend.buyBackOf(userId, arg<Int>("tradeInId").toString())
            backend.tradeIns.testIds[buyBack.id] = arg("testId")
        }
        method<TradeinTabletManualTest>("createTradeinTabletManualTest") {
            val buyBack = backend.buyBackOf(userId, arg<Int>("tradeinId").toString())
            TradeinTabletManualTest(
                backend.nextId(), buyBack.storeId, buyBack.id, arg<TradeinTabletManualTestTypes>("type"), arg("description"), arg("reduction"),
            ).also { backend.tradeIns.tabletTests += it }
        }

        // Activity feed, images and contract
        method<List<BuyBackActivityFeed>>("getBuyBackActivityFeeds") {
            val buyBack = backend.buyBackOf(userId, arg<Int>("buybackId").toString())
            backend.tradeIns.feeds.values.filter { it.buybackId == buyBack.id }.sortedByDescending { it.createTime }.page(arg("offset"), arg("limit"))
        }
        method<BuyBackActivityFeed?>("getBuyBackActivityFeedById") {
            backend.tradeIns.feeds[arg<String>("id")]?.also { backend.storeOf(userId, it.storeId) }
        }
        method<BuyBackActivityFeed?>("getBuyBackActivityFeedByPhotoId") {
            val id = arg<String>("id")
            val data = backend.tradeIns
            (data.files[id]?.feedId?.let { data.feeds[it] } ?: data.feeds.values.firstOrNull { feed ->
                feed.items.any { item ->
                    when (item) {
                        is BuyBackActivityFeedItem.AdditionalPhotos -> id in item.imageIds
                        is BuyBackActivityFeedItem.ContractFiles -> id in item.imageList
                    }
                }
            })?.also { backend.storeOf(userId, it.storeId) }
        }
        fun ApiCall.newFeed(items: List<BuyBackActivityFeedItem>): BuyBackActivityFeed {
            val buyBack = backend.buyBackOf(userId, arg<Int>("buybackId").toString())
            val feed = BuyBackActivityFeed(backend.newToken("feed-"), buyBack.id, buyBack.storeId, arg("userId"), items, Clock.System.now())
            backend.tradeIns.feeds[feed.id] = feed
            return feed
        }
        method<Pair<String, String>?>("createBuyBackActivityFeed") { newFeed(listOf(arg("data"))).let { it.id to "${it.id}/0" } }
        method<BuyBackActivityFeed?>("createBuyBackActivityFeedWithoutItem") { newFeed(listOf(arg("feedItem"))) }
        method<Unit>("createBuyBackActivityFeedItem") {
            val id = arg<BuyBackActivityFeed>("activityFeed").id
            val feed = backend.tradeIns.feeds[id] ?: notFound("activity feed $id")
            backend.storeOf(userId, feed.storeId)
            backend.tradeIns.feeds[id] = feed.copy(items = feed.items + arg<BuyBackActivityFeedItem>("item"))
        }
        method<Unit>("setBuyBackImageUploaded") {
            val file = backend.tradeIns.files[arg<String>("imageFileId")] ?: notFound("image")
            file.uploaded = true
            file.type = arg<BuybackImageType?>("type")
        }
        method<Unit>("updateUploadedContractFile") {
            (backend.tradeIns.files[arg<String>("fileId")] ?: notFound("file")).uploaded = arg("isUploaded")
        }
        method<Contract?>("getContract") {
            val buyBack = backend.buyBackOf(userId, arg<Int>("buybackId").toString())
            val type = arg<TradeinSignatureTypes>("type")
            backend.tradeIns.contracts.lastOrNull { it.buybackId == buyBack.id && it.type == type }
        }
        method<List<TradeInContractCheck>>("getContractChecksByOrganization") {
            val organizationId = arg<Int>("organizationId")
            backend.readableOrganization(userId, organizationId)
            backend.tradeIns.contractChecks.filter { it.organizationId == organizationId }
        }
        method<TradeinFiscalCode>("getTradeinFiscalCode") {
            val buyBack = backend.buyBackOf(userId, arg<Int>("tradeinId").toString())
            TradeinFiscalCode(buyBack.id, backend.tradeIns.fiscalCodes[buyBack.id])
        }
        method<TradeinPaymentTransaction>("getTradeinPaymentsTransaction") {
            val buyBack = backend.buyBackOf(userId, arg<Int>("tradeinId").toString())
            backend.tradeIns.transactions.lastOrNull { it.tradeinId == buyBack.id } ?: notFound("payment of trade-in ${buyBack.id}")
        }

        // Store settings, payout methods, campaigns
        method<TradeinStoreSettings?>("getTradeinStoreSettings") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            backend.tradeIns.storeSettings[storeId]
        }
        method<Int?>("createOrUpdateTradeinStoreSettings") {
            val settings = arg<TradeinStoreSettings>("tradeinStoreSettings")
            backend.storeOf(userId, settings.storeId)
            backend.tradeIns.storeSettings[settings.storeId] = settings
            settings.storeId
        }
        method<List<PayoutMethod>>("getPayoutMethods") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            backend.tradeIns.payoutMethods.values.filter { it.storeId == storeId }
        }
        method<PayoutMethod?>("createPayoutMethod") {
            val method = arg<PayoutMethod>("payoutMethod").copy(id = backend.nextId())
            backend.storeOf(userId, method.storeId)
            method.also { backend.tradeIns.payoutMethods[it.id!!] = it }
        }
        method<PayoutMethod?>("updatePayoutMethod") {
            val method = arg<PayoutMethod>("payoutMethod")
            val old = method.id?.let { backend.tradeIns.payoutMethods[it] } ?: notFound("payout method ${method.id}")
            backend.storeOf(userId, old.storeId)
            method.copy(storeId = old.storeId).also { backend.tradeIns.payoutMethods[old.id!!] = it }
        }
        method<TradeInCampaign>("getTradeInCampaign") {
            val buyBack = backend.buyBackOf(userId, arg<Int>("buybackId").toString())
            backend.tradeIns.campaigns.lastOrNull { it.buybackId == buyBack.id } ?: notFound("campaign of trade-in ${buyBack.id}")
        }
        method<TradeInCampaign>("createTradeInCampaign") {
            val campaign = arg<TradeInCampaign>("tradeInCampaign")
            campaign.buybackId?.let { backend.buyBackOf(userId, it.toString()) } ?: backend.storeOf(userId, campaign.storeId)
            campaign.copy(id = backend.nextId()).also { backend.tradeIns.campaigns += it }
        }
        method<List<TradeinDeviceCampaign>>("searchDeviceCampaigns") {
            backend.storeOf(userId, arg("storeId"))
            val search = arg<String?>("search").orEmpty()
            val type = arg<DeviceTypes?>("deviceType")
            backend.tradeIns.deviceCampaigns.filter { entry ->
                val campaign = entry.campaign
                entry.organizationId == arg<Int>("organizationId") && entry.countryCode.equals(arg("countryCode"), true) &&
                    (type == null || entry.deviceType == type) &&
                    campaign.deviceBrand.equals(arg("deviceBrand"), true) && campaign.deviceModel.equals(arg("deviceModel"), true) &&
                    campaign.deviceCapacity.equals(arg("deviceCapacity"), true) && campaign.name.contains(search.trim(), true)
            }.map { it.campaign }.page(arg("offset"), arg("first"))
        }

        // Quotes
        method<List<TradeinQuote>>("getQuotes") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            backend.tradeIns.run { quotes.values.filter { it.storeId == storeId }.map { quote(it) }.sortedByDescending { it.createTime } }
        }
        method<List<TradeinQuote>>("getQuotesForCustomer") {
            val customerId = arg<Int>("customerId")
            backend.tradeIns.run {
                quotes.values.filter { it.customerId == customerId && backend.permission(userId, it.storeId) != null }.map { quote(it) }
                    .sortedByDescending { it.createTime }
            }
        }
        method<List<TradeinQuote>>("searchQuotes") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            val query = arg<String>("query").trim()
            val statuses = arg<List<TradeinQuoteStatuses>>("statuses")
            backend.tradeIns.run {
                quotes.values.filter { it.storeId == storeId }.map { quote(it) }.filter { quote ->
                    (statuses.isEmpty() || quote.status in statuses) &&
                        (query.isEmpty() || listOf(quote.id, quote.customerId, quote.offer).any { it.toString().contains(query) })
                }.sortedByDescending { it.createTime }.page(arg("offset"), arg("limit"))
            }
        }
        method<Unit>("setQuoteAsConverted") {
            val buyBack = backend.buyBackOf(userId, arg<Int>("tradeInId").toString())
            val model = arg<DeviceModel?>("deviceModel")
            val capacity = arg<DeviceModelCapacity?>("deviceCapacity")
            val carrier = arg<DeviceCarrierModes?>("deviceCarrierMode")
            backend.tradeIns.run {
                quotes.values.map { quote(it) }.filter {
                    it.status == TradeinQuoteStatuses.SENT && it.storeId == buyBack.storeId && it.customerId == buyBack.customerId &&
                        (model == null || it.deviceModelId == model.id) && (capacity == null || it.deviceModelCapacityId == capacity.id) &&
                        (carrier == null || it.deviceCarrierMode == carrier)
                }.forEach { quotes[it.id] = it.copy(status = TradeinQuoteStatuses.CONVERTED) }
            }
        }

        // Pricing
        method<List<DeviceModelCapacity>>("getDeviceModelCapacitiesWithPricing") {
            val modelId = arg<Int>("modelId")
            backend.tradeIns.price(arg("organizationId")) { it.modelId == modelId }.distinctBy { it.capacityId }
                .sortedBy { it.capacity }.map { DeviceModelCapacity(it.capacityId, modelId, "${it.capacity}GB") }
        }
        method<List<TradeInPricing>?>("getPricingByDeviceAndOrganization") {
            val grade = arg<TradeinGradingTypes>("grade")
            val organizationId = arg<Int>("organizationId")
            backend.tradeIns.pricings.filter {
                it.organizationId == organizationId && it.grade == grade && it.modelName.equals(arg("name"), true) &&
                    it.countryCode.equals(arg("country"), true) && it.capacity == arg<Int>("capacity") && it.carrierMode == arg<DeviceCarrierModes>("carrierMode")
            }.map { it.pricing() }
        }
        method<Map<String, List<TradeInPricing>>>("getPricingsByDeviceAndOrganization") {
            val organizationId = arg<Int>("organizationId")
            val names = arg<List<String>>("names")
            backend.tradeIns.pricings.filter { entry ->
                entry.organizationId == organizationId && entry.countryCode.equals(arg("country"), true) && names.any { it.equals(entry.modelName, true) }
            }.groupBy({ it.modelName }, { it.pricing() })
        }
        // The price set for the grade in the manager's list; no such price: null (the caller then reads the default list).
        method<TradeinPrice?>("getTradeInPricing") {
            val data = arg<PricingData>("pricingData")
            backend.tradeIns.pricings.lastOrNull {
                it.organizationId == data.organizationId && it.modelName.equals(data.modelName, true) &&
                    it.countryCode.equals(data.countryCode, true) && it.capacity == data.capacity &&
                    it.carrierMode == data.carrierMode && it.grade == data.grade
            }?.let { TradeinPrice(it.price, Clock.System.now() + 7.days, it.pricing()) }
        }
    }
}

fun Route.tradeInRoutes(backend: Backend) {
    route("/buybacks") {
        suspend fun ApplicationCall.fileUrl(id: String) = answer(BuybackImageFileGetResponse("$baseUrl/buybacks/files/$id"))

        // The 2-AdCoin charge of a buy-back: refused, and nothing taken, when the organization holds fewer.
        post("/adcoins/charge") {
            val session = call.session(backend)
            val storeId = call.body<BuyBackStoreBody>().storeId
            backend.locked {
                val organizationId = storeOf(session.userId, storeId).store.organizationId
                val left = credits[organizationId] ?: 0
                if (left < TRADE_IN_AD_COINS) refuse(HttpStatusCode.PaymentRequired, "not enough AdCoins: $left left, $TRADE_IN_AD_COINS needed")
                credits[organizationId] = left - TRADE_IN_AD_COINS
            }
            call.done()
        }
        // Re-encodes a picture as JPEG; a file no image reader here can read (e.g. HEIC) is refused.
        post("/file/convert-heic") {
            call.session(backend)
            val bytes = Base64.getDecoder().decode(call.body<ConvertHeicFileRequest>().fileContent)
            val image = runCatching { ImageIO.read(bytes.inputStream()) }.getOrNull()
                ?: refuse(HttpStatusCode.UnsupportedMediaType, "cannot read this image")
            val rgb = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB).apply { createGraphics().drawImage(image, 0, 0, Color.WHITE, null) }
            val jpeg = ByteArrayOutputStream().also { ImageIO.write(rgb, "jpg", it) }.toByteArray()
            call.answer(ConvertFileResponse(Base64.getEncoder().encodeToString(jpeg)))
        }
        post("/images/create") {
            val session = call.session(backend)
            val request = call.body<BuybackImageFileCreateRequest>()
            val id = backend.locked {
                storeOf(session.userId, request.storeId)
                val feedId = request.activityFeedId.substringBefore('/')
                newToken("img-").also { id ->
                    val data = moduleData.tradeIns
                    data.files[id] = TradeInFile(Base64.getDecoder().decode(request.imageContent), request.imageType, request.fileName, feedId)
                    // The picture is listed in its feed's photos item (the item the path names, else the first).
                    data.feeds[feedId]?.let { feed ->
                        val at = request.activityFeedId.substringAfter('/', "").toIntOrNull()
                            ?: feed.items.indexOfFirst { it is BuyBackActivityFeedItem.AdditionalPhotos }
                        data.feeds[feedId] = feed.copy(items = feed.items.mapIndexed { i, item ->
                            if (i == at && item is BuyBackActivityFeedItem.AdditionalPhotos) item.copy(imageIds = item.imageIds + id) else item
                        })
                    }
                }
            }
            call.answer(BuybackImageFileCreateResponse("${call.baseUrl}/buybacks/files/$id", id))
        }
        post("/contracts/files/create") {
            val session = call.session(backend)
            val request = call.body<BuybackContractFileCreateRequest>()
            val id = backend.locked {
                buyBackOf(session.userId, request.buybackId)
                val type = if (request.fileName.endsWith(".pdf", true)) "application/pdf" else "image/${request.fileName.substringAfterLast('.', "png")}"
                newToken("file-").also { moduleData.tradeIns.files[it] = TradeInFile(Base64.getDecoder().decode(request.file), type, request.fileName) }
            }
            call.answer(BuybackFileCreateResponse(id))
        }
        for (path in listOf("/images/{id}", "/contracts/files/{id}")) get(path) {
            call.session(backend)
            val id = call.parameters["id"]!!
            if (backend.locked { id !in moduleData.tradeIns.files }) notFound("file $id")
            call.fileUrl(id)
        }
        // The file itself: a link without a token, as the program reads it.
        get("/files/{id}") {
            val file = backend.locked { moduleData.tradeIns.files[call.parameters["id"]] } ?: notFound("file")
            call.respondBytes(file.bytes, ContentType.parse(file.contentType))
        }
        for (type in TradeinSignatureTypes.entries) get("/{uuid}/signature/${type.name.lowercase()}") {
            val session = call.session(backend)
            val fileId = backend.locked {
                val buyBack = buyBackOf(session.userId, call.parameters["uuid"]!!)
                moduleData.tradeIns.contracts.lastOrNull { it.buybackId == buyBack.id && it.type == type }?.fileId
            } ?: notFound("signature")
            call.fileUrl(fileId)
        }
        // The voucher of a payout transaction, drawn when asked for.
        get("/vouchers/{transaction}") {
            val session = call.session(backend)
            val id = backend.locked {
                val tx = moduleData.tradeIns.transactions.firstOrNull { it.id.toString() == call.parameters["transaction"] } ?: notFound("transaction")
                val store = storeOf(session.userId, tx.storeId).store
                val png = textPng(
                    listOf(store.name, "Trade-in voucher #${tx.id}", "Trade-in ${tx.tradeinId}: ${tx.type}", "Offer: %.2f".format(tx.initialOffer),
                        "Bonus: %.2f".format(tx.superValue), "Total: %.2f".format(tx.initialOffer + tx.superValue)) + listOfNotNull(tx.additionalDetails),
                )
                newToken("voucher-").also { moduleData.tradeIns.files[it] = TradeInFile(png, "image/png", "voucher-${tx.id}.png") }
            }
            call.fileUrl(id)
        }
        post("/{uuid}/contract/sms") {
            val session = call.session(backend)
            val request = call.body<ContractSmsRequest>()
            val link = "${call.baseUrl}/buybacks/${call.parameters["uuid"]}/contract"
            backend.locked {
                val buyBack = buyBackOf(session.userId, call.parameters["uuid"]!!)
                smsSent += SmsRecord(Backend.digits(request.phoneCountryCode), Backend.digits(request.phoneNumber), "", "contract: $link", now(), now())
                push.publish(buyBack.storeId, StorePushMessage.BuyBackPushMessage.SentContract(buyBack.uuid))
            }
            call.answer(true)
        }
        post("/{uuid}/email/purchased") {
            val session = call.session(backend)
            backend.locked {
                val buyBack = buyBackOf(session.userId, call.parameters["uuid"]!!)
                val store = storeState(buyBack.storeId).store
                mail(store.email, "Trade-in ${buyBack.id} purchased",
                    "${buyBack.deviceManufacturer.orEmpty()} ${buyBack.deviceModel.orEmpty()} (IMEI ${buyBack.imei.orEmpty()}) bought for ${buyBack.cost ?: 0.0}.")
            }
            call.done()
        }
        post("/{uuid}/guaranteed-price") {
            val session = call.session(backend)
            val pricing = call.body<GuaranteedPriceBody>().pricingData
            backend.locked {
                val buyBack = buyBackOf(session.userId, call.parameters["uuid"]!!)
                if (pricing != null) moduleData.tradeIns.guaranteed[buyBack.id] = pricing else moduleData.tradeIns.guaranteed -= buyBack.id
            }
            call.done()
        }
        // The IMEI lookup: a valid IMEI (15 digits, Luhn check) and whether the blacklist holds it.
        post("/gsm") {
            val session = call.session(backend)
            val request = call.body<BuyBackImeiBody>()
            val blacklisted = backend.locked { request.storeId?.let { storeOf(session.userId, it) }; request.imei.trim() in moduleData.tradeIns.blacklisted }
            val valid = luhn(request.imei)
            call.answer(
                DeviceGsmDataResponse(
                    request.imei.trim(),
                    GsmV2ContentResponse(blacklistStatus = if (blacklisted) "YES" else "NO", message = if (valid) null else "Invalid IMEI"),
                    PrologMobileContentResponse(prologTypeResponse = "blacklist", imei = request.imei.trim(), simLock = if (blacklisted) "Locked" else "Unlocked"),
                ),
            )
        }
        post("/samsung/imei/status") {
            call.session(backend)
            val imei = call.body<BuyBackImeiBody>().imei.trim()
            call.answer(backend.locked { imei in moduleData.tradeIns.samsungBurned })
        }
        post("/samsung/imei/burn") {
            val session = call.session(backend)
            val request = call.body<BurnImeiRequest>()
            if (!luhn(request.imei)) refuse(HttpStatusCode.BadRequest, "invalid IMEI")
            backend.locked { storeOf(session.userId, request.storeId); moduleData.tradeIns.samsungBurned += request.imei.trim() }
            call.done()
        }
        // The outside price source: read from the default list (working = best grade, not working, cracked = lowest working grade).
        post("/movilbak/price") {
            call.session(backend)
            val request = call.body<MovilBakPriceRequest>()
            val capacity = Backend.digits(request.deviceStorage).toIntOrNull()
            val prices = backend.locked {
                moduleData.tradeIns.pricings.filter { it.organizationId == null && it.modelName.equals(request.deviceModel, true) && it.capacity == capacity }
            }
            val working = prices.filter { it.grade != TradeinGradingTypes.NOT_WORKING && it.grade != TradeinGradingTypes.F }
            call.answer(MovilBakPriceResponse(working.takeIf { it.isNotEmpty() }?.let { list ->
                MovilBakPrice(list.maxOf { it.price }, prices.filter { it !in list }.maxOfOrNull { it.price } ?: 0.0, list.minOf { it.price })
            }))
        }
        post("/pricing/default") {
            call.session(backend)
            val r = call.body<TradeInDefaultPricingRequest>()
            call.answer(TradeInDefaultPricingResponse(backend.locked {
                moduleData.tradeIns.pricings.filter {
                    it.organizationId == null && it.modelName.equals(r.modelName, true) && it.capacity == r.capacity &&
                        it.countryCode.equals(r.countryCode, true) && it.carrierMode == r.carrierMode
                }.map { it.pricing() }
            }))
        }
        post("/pricing/defaults") {
            call.session(backend)
            val r = call.body<TradeInDefaultPricingsRequest>()
            call.answer(TradeInDefaultPricingResponse(backend.locked {
                moduleData.tradeIns.pricings.filter { entry ->
                    entry.organizationId == null && entry.countryCode.equals(r.countryCode, true) && r.modelNames.any { it.equals(entry.modelName, true) }
                }.map { it.pricing() }
            }))
        }
        post("/pricing/grade") {
            val session = call.session(backend)
            val r = call.body<TradeInPricingByGradeRequest>()
            call.answer(TradeInPricingByGradeResponse(backend.locked {
                readableOrganization(session.userId, r.organizationId)
                moduleData.tradeIns.price(r.organizationId) {
                    it.capacityId == r.deviceModelCapacityId && it.grade == r.grade && it.carrierMode == r.carrierMode && it.countryCode.equals(r.countryCode, true)
                }.lastOrNull()?.pricing()
            }))
        }
        post("/pricing/top") {
            val session = call.session(backend)
            val r = call.body<TradeInTopPricingRequest>()
            call.answer(TradeInPricingByGradeResponse(backend.locked {
                readableOrganization(session.userId, r.organizationId)
                moduleData.tradeIns.price(r.organizationId) {
                    it.modelId == r.modelId && it.countryCode.equals(r.countryCode, true) &&
                        (r.carrierMode == null || it.carrierMode == r.carrierMode) && (r.deviceModelCapacityId == null || it.capacityId == r.deviceModelCapacityId)
                }.maxByOrNull { it.price }?.pricing()
            }))
        }
        post("/pricing/model") {
            val session = call.session(backend)
            val r = call.body<PricingModelRequest>()
            call.answer(PricingModelResponse(backend.locked {
                readableOrganization(session.userId, r.organizationId)
                moduleData.tradeIns.price(r.organizationId) {
                    it.modelName.equals(r.modelName, true) && it.countryCode.equals(r.countryCode, true) &&
                        (it.brandName.isEmpty() || it.brandName.equals(r.brandName, true)) && (r.capacity == null || it.capacity == r.capacity) &&
                        (r.carrierMode == null || it.carrierMode == r.carrierMode) && (r.grade == null || it.grade == r.grade)
                }.maxByOrNull { it.price }?.pricing()
            }))
        }
        post("/pricing/model-ids") {
            val session = call.session(backend)
            val r = call.body<PricingDeviceModelIdsRequest>()
            call.answer(PricingDeviceModelIdsResponse(backend.locked {
                readableOrganization(session.userId, r.organizationId)
                moduleData.tradeIns.pricings.filter {
                    (it.organizationId == null || it.organizationId == r.organizationId) && it.countryCode.equals(r.countryCode, true)
                }.map { it.modelId }.distinct()
            }))
        }
        post("/quotes/send") {
            val session = call.session(backend)
            val r = call.body<SendQuoteRequest>()
            val quote = backend.locked {
                val store = storeOf(session.userId, r.storeId).store
                val customer = customerOf(session.userId, r.customerId)
                val quote = TradeinQuote(nextId(), r.storeId, r.customerId, r.deviceModelId, r.deviceModelCapacityId, r.deviceCarrierMode, r.offer,
                    TradeinQuoteStatuses.SENT, Clock.System.now())
                moduleData.tradeIns.quotes[quote.id] = quote
                customer.email?.takeIf { '@' in it }?.let { mail(it, "Trade-in quote #${quote.id}", "Quote from ${store.name} for ${customer.name}: %.2f".format(r.offer)) }
                quote
            }
            call.answer(SendQuoteRespond(quote))
        }
        post("/contract/template") {
            val session = call.session(backend)
            val r = call.body<TradeInContractFileRequest>()
            call.answer(TradeInContractFileResponse(backend.locked {
                readableOrganization(session.userId, r.organizationId)
                moduleData.tradeIns.settings.lastOrNull { it.organizationId == r.organizationId && it.countryCode.equals(r.countryCode, true) }
            }))
        }
        post("/contract/template/file") {
            call.session(backend)
            val r = call.body<TradeInTemplateRequest>()
            val template = backend.locked { moduleData.tradeIns.templates["${r.organizationUuid}/${r.countryCode}/${r.fileName}"] }
                ?: notFound("template ${r.fileName}")
            call.answer(TradeInTemplateResponse(template))
        }
        get("/{id}/contract/checks") {
            val session = call.session(backend)
            call.answer(backend.locked {
                val buyBack = buyBackOf(session.userId, call.parameters["id"]!!)
                val organizationId = storeState(buyBack.storeId).store.organizationId
                moduleData.tradeIns.contractChecks.filter { it.organizationId == organizationId }
            })
        }
        post("/transactions/create") {
            val session = call.session(backend)
            val r = call.body<TradeinTransactionBody>()
            backend.locked {
                storeOf(session.userId, r.storeId)
                val buyBack = buyBackOf(session.userId, r.tradeinId.toString())
                val tx = TradeinPaymentTransaction(nextId(), r.storeId, buyBack.id, r.type, r.initialOffer, r.superValue, r.additionalDetails)
                moduleData.tradeIns.transactions += tx
                r.emailRecipient?.takeIf { '@' in it }?.let {
                    mail(it, "Your trade-in payment", "Trade-in ${buyBack.id}: ${r.type} %.2f".format(r.initialOffer + r.superValue))
                }
            }
            call.done()
        }

        // The page the customer opens from the SMS link: reads the contract and signs it (typed name drawn as the signature).
        get("/{uuid}/contract") {
            val page = backend.locked {
                val buyBack = moduleData.tradeIns.byKey(call.parameters["uuid"]!!) ?: notFound("contract")
                val store = storeState(buyBack.storeId).store
                val settings = moduleData.tradeIns.settings.lastOrNull { it.organizationId == store.organizationId }
                push.publish(buyBack.storeId, StorePushMessage.BuyBackPushMessage.SeenContract(buyBack.uuid))
                val signed = moduleData.tradeIns.contracts.any { it.buybackId == buyBack.id }
                val uuid = organizations[store.organizationId]?.uuid
                val text = settings?.contractTemplate?.let { moduleData.tradeIns.templates["$uuid/${settings.countryCode}/$it"] ?: it }
                    ?: "I, the undersigned seller, sell the device above to the store for the offer above."
                """<html><body><h2>${store.name.escapeHtml()}: trade-in contract</h2>
                   |<p>${buyBack.deviceManufacturer.orEmpty().escapeHtml()} ${buyBack.deviceModel.orEmpty().escapeHtml()} IMEI ${buyBack.imei.orEmpty().escapeHtml()}, offer ${buyBack.cost ?: 0.0}</p>
                   |<div>$text</div>
                   |${if (signed) "<p>Signed. Thank you.</p>" else """<form method="post">Full name <input name="name"> Fiscal code <input name="fiscalCode">
                   |<label><input type="checkbox" name="terms" value="yes"> I accept the terms</label> <button>Sign</button></form>"""}
                   |</body></html>""".trimMargin()
            }
            call.respondText(page, ContentType.Text.Html)
        }
        post("/{uuid}/contract") {
            val form = call.receiveParameters()
            val name = form["name"]?.trim().orEmpty().ifEmpty { refuse(HttpStatusCode.BadRequest, "name needed") }
            backend.locked {
                val data = moduleData.tradeIns
                val buyBack = data.byKey(call.parameters["uuid"]!!) ?: notFound("contract")
                val types = listOfNotNull(TradeinSignatureTypes.CONTRACT, TradeinSignatureTypes.TERMS.takeIf { form["terms"] == "yes" })
                for (type in types) {
                    val fileId = newToken("sign-").also { data.files[it] = TradeInFile(textPng(listOf(name), 40), "image/png", "$type.png") }
                    data.contracts += Contract(nextId(), buyBack.id, type, name, fileId, Clock.System.now())
                }
                form["fiscalCode"]?.trim()?.takeIf { it.isNotEmpty() }?.let { data.fiscalCodes[buyBack.id] = it }
                push.publish(buyBack.storeId, StorePushMessage.BuyBackPushMessage.ApprovedContract(buyBack.uuid))
            }
            call.respondText("<html><body><p>Signed. Thank you.</p></body></html>", ContentType.Text.Html)
        }
    }

    // Test set-up and tries only: the web back-office's trade-in data (adds to what is there).
    post("/control/tradeins") {
        val setUp = call.body<TradeInsSetUp>()
        backend.locked {
            val data = moduleData.tradeIns
            data.pricings += setUp.pricings.map { it.copy(id = nextId()) }
            data.settings += setUp.settings
            data.templates += setUp.templates
            data.contractChecks += setUp.contractChecks
            data.deviceCampaigns += setUp.deviceCampaigns
            data.blacklisted += setUp.blacklistedImeis.map { it.trim() }
        }
        call.done()
    }
}

@Serializable
private class BuyBackStoreBody(val storeId: Int)

@Serializable
private class BuyBackImeiBody(val imei: String, val storeId: Int? = null)

@Serializable
private class GuaranteedPriceBody(val pricingData: PricingData? = null)

@Serializable
private class TradeinTransactionBody(
    val storeId: Int,
    val tradeinId: Int,
    val type: TradeinPaymentsTransactionTypes,
    val initialOffer: Double,
    val superValue: Double,
    val emailRecipient: String? = null,
    val additionalDetails: String? = null,
    val buybackId: String? = null,
)

/** A 15-digit IMEI whose last digit is its Luhn check digit. */
private fun luhn(imei: String): Boolean {
    val digits = imei.trim()
    if (digits.length != 15 || !digits.all(Char::isDigit)) return false
    return digits.reversed().mapIndexed { i, c -> (c - '0').let { if (i % 2 == 1) (it * 2).let { d -> d / 10 + d % 10 } else it } }.sum() % 10 == 0
}

fun String.escapeHtml(): String = replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/** The module clients and routes of this file and its siblings (one line each in apiRegistry() and standIn()). */
fun ApiRegistry.moduleClients() {
    tradeInClients()
    reviewClients()
}

fun Route.moduleRoutes(backend: Backend) {
    tradeInRoutes(backend)
    leadRoutes(backend)
    reviewRoutes(backend)
    reportRoutes(backend)
}
