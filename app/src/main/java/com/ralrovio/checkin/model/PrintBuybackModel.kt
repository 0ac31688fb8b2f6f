/*
 * Immutable value holding what one printed buyback document needs: customer, store, device
 * details, grading, price, payment, signatures, terms and checked or unchecked inputs. Nearly
 * every field has a default, so a caller sets only what it has, and the generated copy can change
 * single fields later.
 */
package com.ralrovio.checkin.model

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBasicInfo
import com.adcentral.client.model.tradein.TradeinGradingModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinPaymentsTransactionTypes
import kotlinx.datetime.Instant

/**
 * Construction must supply signature, carrierStatus and useAdcentralServices, the only parameters
 * without defaults. Leaving template out gives "Trade-In-Template.pdf". Because this is a data
 * class, equality and copy compare and carry over every constructor field.
 */
data class PrintBuybackModel(
    val id: String = "",
    val date: String = "",
    val grading: TradeinGradingTypes? = null,
    val purchasePrice: Double = 0.0,
    val customer: Customer = Customer(0, 0, "", "1", ""),
    val store: Store = Store(),
    val basicInfo: DeviceBasicInfo = DeviceBasicInfo(),
    val results: Map<String, String> = mapOf(),
    val tradeinDate: Instant? = null,
    val guaranteedPriceUntil: Instant? = null,
    val signatureFilePath: String? = null,
    val signature: String,
    val signatureHtml: String? = null,
    val termsHtml: String? = null,
    val termsSignatureFilePath: String? = null,
    val checkedInputs: List<String> = emptyList(),
    val uncheckedInputs: List<String> = emptyList(),
    val carrierStatus: String,
    val template: String = "Trade-In-Template.pdf",
    val fiscalCode: String? = null,
    val paymentType: TradeinPaymentsTransactionTypes? = null,
    val otherPaymentType: String? = null,
    val gradingMode: TradeinGradingModes = TradeinGradingModes.STANDARD,
    val isFinanced: Boolean? = null,
    val imeiStatus: String? = null,
    val useAdcentralServices: Boolean,
    val vendorAddress: String? = null,
    val imeiLabel: String = "IMEI",
)
