/*
 * Wraps the trade-in REST endpoints as suspend functions. Each one builds a path under the
 * buybacks root, sends JSON through the authenticated wrapper and returns the decoded answer,
 * often a single field taken from a response wrapper. Most calls go through postJson. The file
 * getters go through downloadFile, which makes two requests in order: an authenticated lookup that
 * returns a url, then a read of that url with the second wrapper. Uploads carry file content as
 * Base64 strings made by the private FileData extension. The class keeps no mutable state; the two
 * wrappers and the server config are read on every call.
 */
package com.ralrovio.checkin.client.service

import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinPaymentsTransactionTypes
import com.adcentral.client.model.tradein.TradeinSignatureTypes
import com.adcentral.client.model.tradeins.PricingData
import com.adcentral.client.model.tradeins.TradeInContractCheck
import com.adcentral.client.model.tradeins.TradeInPricing
import com.adcentral.client.model.tradeins.TradeInSettings
import com.adcentral.client.model.tradeins.TradeinQuote
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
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
import com.ralrovio.checkin.server.model.tradeins.ContractSmsRequest
import com.ralrovio.checkin.server.model.tradeins.MovilBakPrice
import com.ralrovio.checkin.server.model.tradeins.MovilBakPriceRequest
import com.ralrovio.checkin.server.model.tradeins.MovilBakPriceResponse
import com.ralrovio.checkin.server.model.tradeins.SendQuoteRequest
import com.ralrovio.checkin.server.model.tradeins.SendQuoteRespond
import com.ralrovio.checkin.server.model.utils.FileData
import com.ralrovio.gsm.client.BurnImeiRequest
import com.ralrovio.gsm.client.DeviceGsmDataResponse
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import java.util.Base64
import kotlinx.serialization.Serializable

/*
 * Trade-in (buy-back) calls. Every path is under serverConfig.baseCheckInUrl, bodies and answers are
 * JSON, and a 401 is refreshed once and retried by HttpWrapper.
 *
 * | method                          | HTTP | path                                        | body                                | answer                                   |
 * |---------------------------------|------|---------------------------------------------|-------------------------------------|------------------------------------------|
 * | chargeAdCoins                   | POST | /buybacks/adcoins/charge                    | {storeId}                           | -                                        |
 * | convertHeicFile                 | POST | /buybacks/file/convert-heic                 | ConvertHeicFileRequest              | ConvertFileResponse {fileConverted}      |
 * | createBuybackImage              | POST | /buybacks/images/create                     | BuybackImageFileCreateRequest       | BuybackImageFileCreateResponse           |
 * | getBuybackImage                 | GET  | /buybacks/images/{imageFileId}              | -                                   | BuybackImageFileGetResponse {url} (*)    |
 * | createContractFile              | POST | /buybacks/contracts/files/create            | BuybackContractFileCreateRequest    | BuybackFileCreateResponse {fileId}       |
 * | getContractImage                | GET  | /buybacks/contracts/files/{fileId}          | -                                   | BuybackImageFileGetResponse {url} (*)    |
 * | getSignatureImage               | GET  | /buybacks/{buybackUuid}/signature/contract  | -                                   | BuybackImageFileGetResponse {url} (*)    |
 * | getSignatureTermsImage          | GET  | /buybacks/{buybackUuid}/signature/terms     | -                                   | BuybackImageFileGetResponse {url} (*)    |
 * | getVoucherImage                 | GET  | /buybacks/vouchers/{transaction}            | -                                   | BuybackImageFileGetResponse {url} (*)    |
 * | getContractLink (URL only)      | -    | /buybacks/{buybackUuid}/contract            | -                                   | page the customer signs                  |
 * | sendBuyBackSms                  | POST | /buybacks/{buybackUuid}/contract/sms        | ContractSmsRequest                  | Boolean                                  |
 * | sendEmailPurchased              | POST | /buybacks/{buybackUuid}/email/purchased     | -                                   | -                                        |
 * | updateGuaranteedPrice           | POST | /buybacks/{buybackUuid}/guaranteed-price    | {pricingData}                       | -                                        |
 * | getDeviceGsmData                | POST | /buybacks/gsm                               | {imei, storeId}                     | DeviceGsmDataResponse                    |
 * | getSamsungImeiStatus            | POST | /buybacks/samsung/imei/status               | {imei}                              | Boolean                                  |
 * | onBurnSamsungImei               | POST | /buybacks/samsung/imei/burn                 | BurnImeiRequest                     | -                                        |
 * | getMovilBakPricing              | POST | /buybacks/movilbak/price                    | MovilBakPriceRequest                | MovilBakPriceResponse {pricingData}      |
 * | getTradeinPricing               | POST | /buybacks/pricing/default                   | TradeInDefaultPricingRequest        | TradeInDefaultPricingResponse {pricings} |
 * | getTradeinPricings              | POST | /buybacks/pricing/defaults                  | TradeInDefaultPricingsRequest       | TradeInDefaultPricingResponse {pricings} |
 * | getTradeinPricingByGrade        | POST | /buybacks/pricing/grade                     | TradeInPricingByGradeRequest        | TradeInPricingByGradeResponse {price}    |
 * | getTradeinTopPricing            | POST | /buybacks/pricing/top                       | TradeInTopPricingRequest            | TradeInPricingByGradeResponse {price}    |
 * | getTradeInPricingModel          | POST | /buybacks/pricing/model                     | PricingModelRequest                 | PricingModelResponse {pricing}           |
 * | getTradeinPricingDeviceModelIds | POST | /buybacks/pricing/model-ids                 | PricingDeviceModelIdsRequest        | PricingDeviceModelIdsResponse {modelIds} |
 * | sendQuote                       | POST | /buybacks/quotes/send                       | SendQuoteRequest                    | SendQuoteRespond {tradeinQuote}          |
 * | getTradeinContractTemplate      | POST | /buybacks/contract/template                 | TradeInContractFileRequest          | TradeInContractFileResponse              |
 * | downloadTradeinContractTemplate | POST | /buybacks/contract/template/file            | TradeInTemplateRequest              | TradeInTemplateResponse {template}       |
 * | getTradeinContractChecks        | GET  | /buybacks/{buybackId}/contract/checks       | -                                   | List<TradeInContractCheck>               |
 * | createTradeinTransaction        | POST | /buybacks/transactions/create               | {storeId, tradeinId, type, ...}     | -                                        |
 *
 * (*) the image bytes are then read from that url with the client that sends no token.
 * Files go up Base64-encoded inside the JSON body.
 */
class BuyBackService(
    private val httpWrapper: HttpWrapper,
    private val serverConfig: ServerConfig,
    private val httpWrapperNoAuth: HttpWrapper,
) {
    /**
     * This is a getter, not a stored value, so the root is rebuilt from
     * serverConfig.baseCheckInUrl on every access. If the config's url can change, the next call
     * uses the new one. Example: a base of X gives "X/buybacks".
     */
    private val buybacksUrl get() = "${serverConfig.baseCheckInUrl}/buybacks"

    /**
     * Body for chargeAdCoins: a JSON object whose only field is storeId.
     */
    @Serializable
    private data class StoreRequest(val storeId: Int)

    /**
     * Shared by getDeviceGsmData, which sets storeId, and getSamsungImeiStatus, which leaves it
     * null. Whether a null storeId is written or omitted depends on the Json configuration's
     * encodeDefaults setting.
     */
    @Serializable
    private data class ImeiRequest(val imei: String, val storeId: Int? = null)

    /**
     * pricingData is nullable, so updateGuaranteedPrice can send a body whose only field carries
     * no price.
     */
    @Serializable
    private data class GuaranteedPriceRequest(val pricingData: PricingData?)

    /**
     * createTradeinTransaction builds this positionally, so field order must match its parameter
     * order. Reordering either list would silently swap values of the same type, such as
     * initialOffer and superValue, or the three nullable strings.
     */
    @Serializable
    private data class TradeinTransactionRequest(
        val storeId: Int,
        val tradeinId: Int,
        val type: TradeinPaymentsTransactionTypes,
        val initialOffer: Double,
        val superValue: Double,
        val emailRecipient: String?,
        val additionalDetails: String?,
        val buybackId: String?,
    )

    /**
     * B is reified because Ktor's setBody is inline and records the body's runtime type for the
     * serializer, and reified parameters force this function to be inline. Callers that need a
     * field of the answer write postJson<Response, _> and let B be inferred from the body. Callers
     * returning Unit or the answer itself get T from their declared return type.
     */
    private suspend inline fun <reified T, reified B> postJson(path: String, body: B): T = httpWrapper.post<T> {
        /**
         * path is appended directly after "/buybacks", so every caller's path starts with "/";
         * without it the segments would run together.
         */
        url("$buybacksUrl$path")
        /**
         * Declares the body as JSON so content negotiation serializes the object with its JSON
         * converter.
         */
        contentType(ContentType.Application.Json)
        /**
         * The body object is handed over as is and serialized only when the request is sent.
         */
        setBody(body)
    }

    /** Asks for the file's url, then reads its bytes without the token (the url is a file link). */
    private suspend fun downloadFile(path: String): ByteArray {
        // This first request only returns metadata holding a url; no file bytes arrive here.
        val file = httpWrapper.get<BuybackImageFileGetResponse>("$buybacksUrl$path")
        // file.url is used as a full address and not joined to buybacksUrl, so it can point at any
        // host. The whole response body is read into memory as one ByteArray.
        return httpWrapperNoAuth.get<ByteArray>(file.url)
    }

    /**
     * Encodes the whole content array at once with the standard, padded Base64 alphabet. Example:
     * 3 bytes become 4 characters, so an upload grows by about a third; empty content gives an
     * empty string.
     */
    private fun FileData.base64(): String = Base64.getEncoder().encodeToString(content)

    /**
     * The return type is Unit, so any response body is ignored; the call either completes or
     * throws.
     */
    suspend fun chargeAdCoins(storeId: Int): Unit = postJson("/adcoins/charge", StoreRequest(storeId))

    /** Returns the converted JPEG, Base64-encoded. */
    suspend fun convertHeicFile(fileContent: String): String? =
        postJson<ConvertFileResponse, _>("/file/convert-heic", ConvertHeicFileRequest(fileContent)).fileBase64

    /**
     * The image travels inside the JSON body, so the request is roughly 4/3 of file.content plus
     * the other fields.
     */
    suspend fun createBuybackImage(activityFeedId: String, file: FileData, storeId: Int): BuybackImageFileCreateResponse =
        postJson(
            "/images/create",
            BuybackImageFileCreateRequest(
                fileName = file.name,
                activityFeedId = activityFeedId,
                storeId = storeId,
                imageContent = file.base64(),
            ),
        )

    /**
     * imageFileId is put into the path without URL-encoding, so a "/" or "?" inside it changes the
     * path that is requested.
     */
    suspend fun getBuybackImage(imageFileId: String): ByteArray = downloadFile("/images/$imageFileId")

    /**
     * A null contractId is sent as an empty string rather than being left out.
     */
    suspend fun createContractFile(buybackUuid: String, file: FileData, storeId: Int, contractId: String?): BuybackFileCreateResponse =
        postJson(
            "/contracts/files/create",
            BuybackContractFileCreateRequest(
                fileName = file.name,
                buybackId = buybackUuid,
                contractId = contractId.orEmpty(),
                storeId = storeId,
                file = file.base64(),
            ),
        )

    /**
     * The same two-step download as the image getter, under the contract files path.
     */
    suspend fun getContractImage(imageFileId: String): ByteArray = downloadFile("/contracts/files/$imageFileId")

    /**
     * The contract signature and the terms signature (next method) are found by the same buyback
     * uuid and differ only in the last path segment.
     */
    suspend fun getSignatureImage(buybackUuid: String): ByteArray = downloadFile("/$buybackUuid/signature/contract")

    suspend fun getSignatureTermsImage(buybackUuid: String): ByteArray = downloadFile("/$buybackUuid/signature/terms")

    /**
     * Looked up by transaction, not by buyback uuid, but downloaded through the same two-step
     * path.
     */
    suspend fun getVoucherImage(tradeinTransaction: String): ByteArray = downloadFile("/vouchers/$tradeinTransaction")

    /** The page where the customer reads and signs the contract. */
    fun getContractLink(buybackUuid: String): String = "$buybacksUrl/$buybackUuid/contract"

    /**
     * The Boolean is decoded directly from the response body; there is no wrapper object around
     * it.
     */
    suspend fun sendBuyBackSms(buybackUuid: String, phoneCountryCode: String, phoneNumber: String): Boolean =
        postJson("/$buybackUuid/contract/sms", ContractSmsRequest(phoneCountryCode, phoneNumber))

    /**
     * This calls httpWrapper.post directly because there is no body: no content type and no
     * setBody, so the POST goes out empty.
     */
    suspend fun sendEmailPurchased(buybackUuid: String): Unit = httpWrapper.post { url("$buybacksUrl/$buybackUuid/email/purchased") }

    /**
     * Both a price and null are forwarded unchanged in the wrapper body.
     */
    suspend fun updateGuaranteedPrice(buybackUuid: String, pricingData: PricingData?): Unit =
        postJson("/$buybackUuid/guaranteed-price", GuaranteedPriceRequest(pricingData))

    /**
     * Uses the shared ImeiRequest with storeId set.
     */
    suspend fun getDeviceGsmData(imei: String, storeId: Int): DeviceGsmDataResponse =
        postJson("/gsm", ImeiRequest(imei, storeId))

    /**
     * storeId keeps its null default, so only the IMEI is meaningful to this endpoint.
     */
    suspend fun getSamsungImeiStatus(imei: String): Boolean = postJson("/samsung/imei/status", ImeiRequest(imei))

    /**
     * The caller's request is the body as is; B is inferred as BurnImeiRequest.
     */
    suspend fun onBurnSamsungImei(request: BurnImeiRequest): Unit = postJson("/samsung/imei/burn", request)

    /**
     * Only pricingData is returned, which is null when the answer carries none.
     */
    suspend fun getMovilBakPricing(deviceModel: String, storage: String): MovilBakPrice? =
        postJson<MovilBakPriceResponse, _>("/movilbak/price", MovilBakPriceRequest(deviceModel, storage)).pricingData

    /**
     * The request is built positionally in its own order (model, capacity, country, carrier),
     * which differs from this method's parameter order; capacity and countryCode have different
     * types, so swapping them would not compile.
     */
    suspend fun getTradeinPricing(
        modelName: String,
        countryCode: String,
        capacity: Int,
        carrierMode: DeviceCarrierModes,
    ): List<TradeInPricing> = postJson<TradeInDefaultPricingResponse, _>(
        "/pricing/default",
        TradeInDefaultPricingRequest(modelName, capacity, countryCode, carrierMode),
    ).pricings

    /**
     * One request covers several model names, and their pricings come back as one flat list in the
     * same response type the single-model call uses.
     */
    suspend fun getTradeinPricings(modelNames: List<String>, countryCode: String): List<TradeInPricing> =
        postJson<TradeInDefaultPricingResponse, _>("/pricing/defaults", TradeInDefaultPricingsRequest(modelNames, countryCode)).pricings

    /**
     * organizationId and deviceModelCapacityId are both Int and passed positionally, so their
     * order must match TradeInPricingByGradeRequest's constructor or the two values would swap
     * silently.
     */
    suspend fun getTradeinPricingByGrade(
        countryCode: String,
        carrierMode: DeviceCarrierModes,
        grade: TradeinGradingTypes,
        organizationId: Int,
        deviceModelCapacityId: Int,
    ): TradeInPricing? = postJson<TradeInPricingByGradeResponse, _>(
        "/pricing/grade",
        TradeInPricingByGradeRequest(countryCode, carrierMode, grade, organizationId, deviceModelCapacityId),
    ).price

    /**
     * Named arguments make the request's field order irrelevant here. carrierMode and
     * deviceModelCapacityId may be null. The answer shares the grade call's response type, and its
     * price may be null.
     */
    suspend fun getTradeinTopPricing(
        countryCode: String,
        organizationId: Int,
        modelId: Int,
        carrierMode: DeviceCarrierModes?,
        deviceModelCapacityId: Int?,
    ): TradeInPricing? = postJson<TradeInPricingByGradeResponse, _>(
        "/pricing/top",
        TradeInTopPricingRequest(
            countryCode = countryCode,
            carrierMode = carrierMode,
            organizationId = organizationId,
            deviceModelCapacityId = deviceModelCapacityId,
            modelId = modelId,
        ),
    ).price

    /** @throws ServiceException.Http 404 when the organization has no price for that model. */
    suspend fun getTradeInPricingModel(
        organizationId: Int,
        countryCode: String,
        brandName: String,
        modelName: String,
        capacity: Int? = null,
        carrierMode: DeviceCarrierModes? = null,
        grade: TradeinGradingTypes? = null,
    ): TradeInPricing = postJson<PricingModelResponse, _>(
        "/pricing/model",
        PricingModelRequest(brandName, modelName, capacity, organizationId, countryCode, carrierMode, grade),
    ).pricing ?: throw ServiceException.Http(HttpStatusCode.NotFound.value, null, "No pricing for $brandName $modelName")

    /**
     * Returns the modelIds list from the wrapper.
     */
    suspend fun getTradeinPricingDeviceModelIds(organizationId: Int, countryCode: String): List<Int> =
        postJson<PricingDeviceModelIdsResponse, _>("/pricing/model-ids", PricingDeviceModelIdsRequest(organizationId, countryCode)).modelIds

    /**
     * The caller builds the whole quote. The answer's tradeinQuote may be null, which this method
     * passes on.
     */
    suspend fun sendQuote(quote: SendQuoteRequest): TradeinQuote? =
        postJson<SendQuoteRespond, _>("/quotes/send", quote).tradeinQuote

    /**
     * Returns the wrapper's contractTemplate field, null when the answer has none.
     */
    suspend fun getTradeinContractTemplate(organizationId: Int, countryCode: String): TradeInSettings? =
        postJson<TradeInContractFileResponse, _>("/contract/template", TradeInContractFileRequest(organizationId, countryCode)).contractTemplate

    /** Returns the template's text (HTML). */
    suspend fun downloadTradeinContractTemplate(
        organizationUuid: String,
        countryCode: String,
        fileName: String,
        type: TradeinSignatureTypes,
    ): String = postJson<TradeInTemplateResponse, _>(
        "/contract/template/file",
        TradeInTemplateRequest(organizationUuid, countryCode, fileName, type),
    ).template

    /**
     * The only call whose JSON list is decoded directly with no wrapper. buybackId here is an Int,
     * while the other buyback paths use the uuid string.
     */
    suspend fun getTradeinContractChecks(buybackId: Int): List<TradeInContractCheck> =
        httpWrapper.get("$buybacksUrl/$buybackId/contract/checks")

    /**
     * All eight parameters go to TradeinTransactionRequest in the same positional order, and the
     * nullable ones are sent as given.
     */
    suspend fun createTradeinTransaction(
        storeId: Int,
        tradeinId: Int,
        type: TradeinPaymentsTransactionTypes,
        initialOffer: Double,
        superValue: Double,
        emailRecipient: String?,
        additionalDetails: String?,
        buybackId: String?,
    ): Unit = postJson(
        "/transactions/create",
        TradeinTransactionRequest(storeId, tradeinId, type, initialOffer, superValue, emailRecipient, additionalDetails, buybackId),
    )
}
