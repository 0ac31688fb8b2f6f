// Stand-in for the outside library package com.ralrovio.gsm.client (Prolog carrier/blacklist data types the program uses).
package com.ralrovio.gsm.client

import kotlinx.serialization.Serializable

/** Carrier, lock and finance data of a phone; carrier statuses are null when that carrier was not asked. */
@Serializable
data class PrologMobileContentResponse(
    val prologTypeResponse: String = "",
    val imei: String = "",
    val imei2: String? = null,
    val serialNumber: String = "",
    val brand: String = "",
    val model: String = "",
    val color: String = "",
    val memory: String = "",
    val number: String = "",
    val carrier: String = "",
    val intendedCarrier: String = "",
    val simLock: String = "",
    val attStatus: String? = null,
    val tmoStatus: String? = null,
    val vzwStatus: String? = null,
    val tracfoneStatus: String? = null,
    val financialStatusAtt: String? = null,
    val financialStatusVzw: String? = null,
    val deviceInsightVzw: String? = null,
)

/** Blacklist check of one IMEI; empty names mean the device was not found. */
@Serializable
data class PrologBlackListResponse(
    val imei: String = "",
    val brand: String = "",
    val model: String = "",
    val marketingName: String = "",
    val blacklisted: Boolean = false,
    val greylisted: Boolean = false,
    val history: List<ImeiHistory> = emptyList(),
)

fun PrologBlackListResponse.toGSMResponse(): GsmV2ContentResponse = GsmV2ContentResponse(
    brandName = brand.ifBlank { "NA" },
    marketingName = marketingName.ifBlank { model.ifBlank { "NA" } },
    modelName = model.ifBlank { "NA" },
    manufacturer = brand,
    blacklistStatus = if (blacklisted) "YES" else "NO",
    greylistStatus = if (greylisted) "YES" else "NO",
    imeiHistory = history,
)
