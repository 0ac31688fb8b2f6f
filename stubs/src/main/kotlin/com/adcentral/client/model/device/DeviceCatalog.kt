// Stand-in for the outside library package com.adcentral.client.model.device (device catalog, logs and review ads).
package com.adcentral.client.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceBrand(
    val id: Int = 0,
    val name: String = "",
)

@Serializable
data class DeviceModel(
    val id: Int = 0,
    val name: String = "",
    val brandId: Int = 0,
    val type: DeviceTypes = DeviceTypes.SMARTPHONE,
    val colors: List<String> = emptyList(),
)

@Serializable
data class DeviceModelColor(
    val id: Int = 0,
    val modelId: Int = 0,
    val name: String = "",
)

@Serializable
data class DeviceModelCapacity(
    val id: Int = 0,
    val modelId: Int = 0,
    val name: String = "",
)

/** One page of a model search and the number of all matches. */
@Serializable
data class DeviceModelsCount(
    val deviceModels: List<DeviceModel> = emptyList(),
    val total: Int = 0,
)

/** Record of a raw device log file uploaded for a test. */
@Serializable
data class DeviceLog(
    val id: Int = 0,
    val storeId: Int = 0,
    val testId: Int = 0,
    val fileName: String = "",
)

/** An ad shown on the device-review screen, with its view and click counts. */
@Serializable
data class DeviceReviewAdvertising(
    val id: Int = 0,
    val url: String = "",
    val insights: DeviceReviewAdvertisingInsight? = null,
)

/** An ad as the admin side lists it. */
@Serializable
data class DeviceReviewAdvertisingAdmin(
    val id: Int = 0,
    val name: String = "",
    val type: DeviceReviewAdvertisingTypes = DeviceReviewAdvertisingTypes.STORE,
    val url: String = "",
    val time: Int = 0,
)

@Serializable
data class DeviceReviewAdvertisingInsight(
    val id: Int = 0,
    val storeId: Int = 0,
    val deviceReviewAdvertisingId: Int = 0,
    val views: Int = 0,
    val clicks: Int = 0,
)

/** A stored file's content, Base64 encoded, in [url]. */
@Serializable
data class FileGetResponse(
    val url: String = "",
)
