// Stand-in for the outside library package com.ralrovio.gsm.client (IMEI lookup data types the program uses).
package com.ralrovio.gsm.client

import kotlinx.serialization.Serializable

/** One entry of an IMEI's black/grey-list history, e.g. action "Insert" by a carrier on a date. */
@Serializable
data class ImeiHistory(
    val action: String = "",
    val by: String = "",
    val country: String = "",
    val date: String = "",
)

/** Answer of an IMEI lookup: device data (GsmContentResponse, GsmV2ContentResponse) or an error. */
@Serializable
sealed class GsmResponse {
    abstract val brandName: String
    abstract val marketingName: String
    abstract val modelName: String
    abstract val message: String?
}

/** Statuses are "YES"/"NO"; a name the lookup does not know is "NA". */
@Serializable
data class GsmContentResponse(
    override val brandName: String = "NA",
    override val marketingName: String = "NA",
    override val modelName: String = "NA",
    val manufacturer: String = "",
    val blacklistStatus: String = "NO",
    val greylistStatus: String = "NO",
    val imeiHistory: List<ImeiHistory> = emptyList(),
    override val message: String? = null,
) : GsmResponse()

@Serializable
data class GsmV2ContentResponse(
    override val brandName: String = "NA",
    override val marketingName: String = "NA",
    override val modelName: String = "NA",
    val manufacturer: String = "",
    val blacklistStatus: String = "NO",
    val greylistStatus: String = "NO",
    val imeiHistory: List<ImeiHistory> = emptyList(),
    override val message: String? = null,
) : GsmResponse()

@Serializable
data class GsmErrorResponse(
    val statusCode: Int? = null,
    override val message: String? = null,
) : GsmResponse() {
    override val brandName: String get() = "NA"
    override val marketingName: String get() = "NA"
    override val modelName: String get() = "NA"
}

enum class ImeiVerification { NONE, VERIFIED, NOT_FOUND }

data class DeviceGsmData(val gsmBrand: String = "", val gsmModel: String = "", val gsmMpn: String = "")

/** GSM and carrier (Prolog) data of one IMEI, as a trade-in asks for them. */
@Serializable
data class DeviceGsmDataResponse(
    val imei: String = "",
    val gsm: GsmV2ContentResponse? = null,
    val prolog: PrologMobileContentResponse? = null,
)

@Serializable
data class BurnImeiRequest(val imei: String = "", val storeId: Int = 0)
