// Stand-in for the outside library package com.adcentral.client.model.tradeins (trade-in data types the program uses).
package com.adcentral.client.model.tradeins

import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinPaymentStatus
import com.adcentral.client.model.tradein.TradeinPaymentsTransactionTypes
import com.adcentral.client.model.tradein.TradeinQuoteStatuses
import com.adcentral.client.model.tradein.TradeinSignatureTypes
import com.adcentral.client.model.tradein.TradeinStatusModes
import com.adcentral.client.model.tradein.TradeinTabletManualTestTypes
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A trade-in (buyback) of one device; the test results are kept as JSON as the testers wrote them. */
@Serializable
data class BuyBack(
    val id: Int = 0,
    val uuid: String = "",
    val storeId: Int = 0,
    val customerId: Int? = null,
    val status: TradeinStatusModes = TradeinStatusModes.STARTED,
    val grade: TradeinGradingTypes? = null,
    val cost: Double? = null,
    val deviceManufacturer: String? = null,
    val deviceModel: String? = null,
    val imei: String? = null,
    val testManual: JsonElement? = null,
    val testExternal: JsonElement? = null,
    val testCosmetics: JsonElement? = null,
    val paymentStatus: TradeinPaymentStatus? = null,
    val createTime: Instant? = null,
)

enum class BuyBackGrading { A, B, C, D }

enum class BuybackImageType { DEVICE, DOCUMENT, ADDITIONAL }

@Serializable
sealed class BuyBackActivityFeedItem {
    @Serializable
    data class ContractFiles(
        val contractId: Int = 0,
        val imageList: List<String> = emptyList(),
        val removedImageList: List<String> = emptyList(),
    ) : BuyBackActivityFeedItem()

    @Serializable
    data class AdditionalPhotos(
        val imageNumber: Int = 0,
        val imageIds: List<String> = emptyList(),
        val paymentMethodsMask: List<String> = emptyList(),
    ) : BuyBackActivityFeedItem()
}

@Serializable
data class BuyBackActivityFeed(
    val id: String = "",
    val buybackId: Int = 0,
    val storeId: Int = 0,
    val userId: String? = null,
    val items: List<BuyBackActivityFeedItem> = emptyList(),
    val createTime: Instant? = null,
)

@Serializable
data class Contract(
    val id: Int = 0,
    val buybackId: Int = 0,
    val type: TradeinSignatureTypes = TradeinSignatureTypes.CONTRACT,
    val signature: String? = null,
    val fileId: String? = null,
    val createTime: Instant? = null,
)

@Serializable
data class PayoutMethod(val id: Int? = null, val storeId: Int = 0, val name: String = "", val active: Boolean = true)

/** What a price is asked for: device, country, capacity, carrier mode and grade. */
@Serializable
data class PricingData(
    val organizationId: Int = 0,
    val modelName: String = "",
    val countryCode: String = "",
    val capacity: Int = 0,
    val carrierMode: DeviceCarrierModes? = null,
    val grade: TradeinGradingTypes? = null,
    val price: Double? = null,
)

@Serializable
data class TradeInPricing(
    val id: Int? = null,
    val organizationId: Int? = null,
    val modelName: String = "",
    val countryCode: String = "",
    val capacity: Int? = null,
    val carrierMode: DeviceCarrierModes? = null,
    val grade: TradeinGradingTypes? = null,
    val price: Double = 0.0,
)

@Serializable
data class TradeinPrice(val price: Double = 0.0, val guaranteedPriceUntil: Instant? = null, val pricing: TradeInPricing? = null)

@Serializable
data class TradeInCampaign(
    val id: Int? = null,
    val buybackId: Int? = null,
    val storeId: Int = 0,
    val name: String = "",
    val bonus: Double = 0.0,
)

@Serializable
data class TradeinDeviceCampaign(
    val id: Int = 0,
    val name: String = "",
    val deviceBrand: String = "",
    val deviceModel: String = "",
    val deviceCapacity: String = "",
    val bonus: Double = 0.0,
)

@Serializable
data class TradeInContractCheck(val id: Int = 0, val organizationId: Int = 0, val text: String = "", val checked: Boolean = false)

@Serializable
data class TradeInSettings(
    val organizationId: Int = 0,
    val countryCode: String = "",
    val contractTemplate: String? = null,
    val termsTemplate: String? = null,
    val showContractSignature: Boolean? = null,
    val showTermsSignature: Boolean? = null,
)

@Serializable
data class TradeinStoreSettings(val storeId: Int = 0, val quoteValidDays: Int = 2, val quoteMessage: String? = null)

@Serializable
data class TradeinQuote(
    val id: Int = 0,
    val storeId: Int = 0,
    val customerId: Int = 0,
    val deviceModelId: Int = 0,
    val deviceModelCapacityId: Int = 0,
    val deviceCarrierMode: DeviceCarrierModes? = null,
    val offer: Double = 0.0,
    val status: TradeinQuoteStatuses = TradeinQuoteStatuses.SENT,
    val createTime: Instant? = null,
)

@Serializable
data class TradeinFiscalCode(val tradeinId: Int = 0, val fiscalCode: String? = null)

@Serializable
data class TradeinPaymentTransaction(
    val id: Int = 0,
    val storeId: Int = 0,
    val tradeinId: Int = 0,
    val type: TradeinPaymentsTransactionTypes = TradeinPaymentsTransactionTypes.CASH,
    val initialOffer: Double = 0.0,
    val superValue: Double = 0.0,
    val additionalDetails: String? = null,
)

@Serializable
data class TradeinManagerReport(
    val storeId: Int = 0,
    val status: TradeinStatusModes = TradeinStatusModes.STARTED,
    val total: Int = 0,
    val invested: Double = 0.0,
)

@Serializable
data class TradeinTabletManualTest(
    val id: Int = 0,
    val storeId: Int = 0,
    val tradeinId: Int = 0,
    val type: TradeinTabletManualTestTypes = TradeinTabletManualTestTypes.POWER_ON,
    val description: String = "",
    val reduction: Int = 0,
)

/** One answer of a tablet manual test: the price reduction (percent) it causes and its text. */
@Serializable
data class TradeinTabletManualTestResponse(val reduction: Int = 0, val text: String = "")
