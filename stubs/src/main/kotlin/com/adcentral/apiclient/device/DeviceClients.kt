// Stand-in for the outside library's API client (com.adcentral.apiclient.device: device catalog, tests, review ads, logs).
package com.adcentral.apiclient.device

import com.adcentral.apiclient.base.GraphileApiClient
import com.adcentral.apiclient.base.GraphileClient
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceLog
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.device.DeviceModelColor
import com.adcentral.client.model.device.DeviceModelsCount
import com.adcentral.client.model.device.DeviceReviewAdvertising
import com.adcentral.client.model.device.DeviceReviewAdvertisingInsight
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTypes

class CheckinLogsClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    suspend fun createDeviceLog(storeId: Int, testId: Int, fileName: String): DeviceLog? =
        call("createDeviceLog") { "storeId"(storeId); "testId"(testId); "fileName"(fileName) }
}

class DeviceClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    // Catalog
    suspend fun getAllDeviceBrands(): List<DeviceBrand> = call("getAllDeviceBrands")
    suspend fun getDeviceBrand(id: Int): DeviceBrand? = call("getDeviceBrand") { "id"(id) }
    suspend fun getDeviceBrandsByName(brandsName: List<String>): List<DeviceBrand> = call("getDeviceBrandsByName") { "brandsName"(brandsName) }
    suspend fun getAllDeviceModels(): List<DeviceModel> = call("getAllDeviceModels")
    suspend fun getDeviceModel(id: Int): DeviceModel? = call("getDeviceModel") { "id"(id) }
    suspend fun getDeviceModelByName(name: String): DeviceModel = call("getDeviceModelByName") { "name"(name) }
    suspend fun getDeviceModelByModelNumber(modelNumber: String): DeviceModel? = call("getDeviceModelByModelNumber") { "modelNumber"(modelNumber) }
    suspend fun getDeviceModelsByName(modelsName: List<String>): List<DeviceModel> = call("getDeviceModelsByName") { "modelsName"(modelsName) }
    suspend fun getDeviceModelsByBrandName(brandName: String): List<DeviceModel> = call("getDeviceModelsByBrandName") { "brandName"(brandName) }
    suspend fun getDeviceModelsByBrandAndType(brandId: Int, type: DeviceTypes): List<DeviceModel> =
        call("getDeviceModelsByBrandAndType") { "brandId"(brandId); "type"(type) }
    suspend fun getCheckedModels(query: String, deviceTypes: List<DeviceTypes>, brandNames: List<String>): List<DeviceModel> =
        call("getCheckedModels") { "query"(query); "deviceTypes"(deviceTypes); "brandNames"(brandNames) }
    suspend fun searchDeviceModels(
        brandNames: List<String>, deviceTypes: List<DeviceTypes>, storeId: Int, limit: Int, offset: Int, query: String,
    ): DeviceModelsCount = call("searchDeviceModels") {
        "brandNames"(brandNames); "deviceTypes"(deviceTypes); "storeId"(storeId); "limit"(limit); "offset"(offset); "query"(query)
    }
    suspend fun getDeviceModelColorsByModel(modelId: Int): List<DeviceModelColor> = call("getDeviceModelColorsByModel") { "modelId"(modelId) }
    suspend fun getDeviceModelCapacities(modelId: Int): List<DeviceModelCapacity> = call("getDeviceModelCapacities") { "modelId"(modelId) }
    suspend fun getDeviceModelCapacity(modelName: String, brandName: String, deviceModelCapacityId: Int): DeviceModelCapacity? =
        call("getDeviceModelCapacity") { "modelName"(modelName); "brandName"(brandName); "deviceModelCapacityId"(deviceModelCapacityId) }
    suspend fun getDeviceInfoByCapacityId(deviceModelCapacityId: Int): DeviceModelCapacity? =
        call("getDeviceInfoByCapacityId") { "deviceModelCapacityId"(deviceModelCapacityId) }

    // Device tests
    /** Answers the stored test's id. */
    suspend fun createOrUpdateDeviceTest(deviceTest: DeviceTest): Int? = call("createOrUpdateDeviceTest") { "deviceTest"(deviceTest) }
    suspend fun getDeviceTest(testId: Int): DeviceTest? = call("getDeviceTest") { "testId"(testId) }
    suspend fun getLastDeviceTest(id: Int): DeviceTest = call("getLastDeviceTest") { "id"(id) }
    suspend fun getLastDeviceTestId(checkInId: Int): Int? = call("getLastDeviceTestId") { "checkInId"(checkInId) }
    suspend fun updateAutomaticDeviceImei(testId: Int, imei: String): Unit = call("updateAutomaticDeviceImei") { "testId"(testId); "imei"(imei) }
    suspend fun updateManualDeviceSerialNumber(testId: Int, serial: String): Unit =
        call("updateManualDeviceSerialNumber") { "testId"(testId); "serial"(serial) }

    // Review screen advertising
    suspend fun getDeviceReviewsAdvertising(storeId: Int): List<DeviceReviewAdvertising> = call("getDeviceReviewsAdvertising") { "storeId"(storeId) }
    suspend fun getDeviceReviewAdvertisingByOrganization(organizationId: Int, storeId: Int): List<DeviceReviewAdvertising> =
        call("getDeviceReviewAdvertisingByOrganization") { "organizationId"(organizationId); "storeId"(storeId) }
    suspend fun createOrUpdateDeviceReviewAdvertisingInsight(insight: DeviceReviewAdvertisingInsight): Unit =
        call("createOrUpdateDeviceReviewAdvertisingInsight") { "insight"(insight) }
}
