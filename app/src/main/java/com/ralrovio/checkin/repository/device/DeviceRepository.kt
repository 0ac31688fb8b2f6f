/*
 * Gives callers suspend access to device models, brands, capacities, tests, IMEI updates, review
 * advertising and check-in statuses. Each call goes to one of two injected clients: the device
 * client for catalog, test and advertising data, and the check-in service client for check-in
 * statuses and smartphone model search. Every method except getDeviceModelCapacities runs its
 * client call inside withRepositoryContext from the base class. A few reads and the status update
 * catch their client's exception type, log a warning and return an empty list or null. The rest
 * let failures reach the caller.
 */
package com.ralrovio.checkin.repository.device

import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceReviewAdvertisingInsight
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.tradein.TradeinModes
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusResponse
import com.ralrovio.logger.Logger

class DeviceRepository(
    internal val pgDeviceClient: DeviceClient,
    private val apiClient: CheckInServiceClient
) :
    BaseRepository() {

    companion object {
        private val logger = Logger(BaseRepository::class)
    }

    /**
     * A client failure is logged and turns into an empty list, so callers cannot tell a brand with
     * no models from a failed request.
     */
    suspend fun getDeviceModelsByBrandName(brandName: String): List<DeviceModel> =
        withRepositoryContext {
            try {
                pgDeviceClient.getDeviceModelsByBrandName(brandName)
            } catch (e: AdCentralClientException) {
                logger.w(e)
                emptyList()
            }
        }

    /**
     * Unlike the other methods, this runs outside withRepositoryContext and catches nothing, so it
     * executes in the caller's coroutine context and client exceptions propagate.
     */
    suspend fun getDeviceModelCapacities(modelId: Int) =
        pgDeviceClient.getDeviceModelCapacities(modelId)

    /**
     * A failed lookup is logged and returns null.
     */
    suspend fun getDeviceModelByName(name: String): DeviceModel? =
        withRepositoryContext {
            try {
                pgDeviceClient.getDeviceModelByName(name)
            } catch (e: AdCentralClientException) {
                logger.w(e)
                null
            }
        }

    /**
     * These lookups catch nothing, so client exceptions reach the caller.
     */
    suspend fun getDeviceModel(id: Int) =
        withRepositoryContext {
            pgDeviceClient.getDeviceModel(id)
        }

    suspend fun getDeviceBrand(id: Int) =
        withRepositoryContext {
            pgDeviceClient.getDeviceBrand(id)
        }

    suspend fun updateDeviceImei(testId: Int, imei: String, testType: DeviceTestTypes) =
        withRepositoryContext {
            // Android and iOS tests store the value as an automatic IMEI, while a manual test
            // stores the same string as a serial number. Because this when is the block's result,
            // a new DeviceTestTypes constant needs a branch here before the code compiles.
            when (testType) {
                DeviceTestTypes.ANDROID, DeviceTestTypes.IOS -> {
                    pgDeviceClient.updateAutomaticDeviceImei(testId, imei)
                }

                DeviceTestTypes.MANUAL -> {
                    pgDeviceClient.updateManualDeviceSerialNumber(testId, imei)
                }
            }
        }

    /**
     * Only ServiceException is caught, so a null response means the update failed and was logged.
     */
    suspend fun updateCheckInStatus(status: CheckInStatus): CheckInStatusResponse? =
        withRepositoryContext {
            try {
                apiClient.device.updateCheckInStatus(status)
            } catch (e: ServiceException) {
                logger.w(e)
                null
            }
        }

    /**
     * On a service failure this returns an empty list, the same result as a store with no check-in
     * statuses.
     */
    suspend fun getCheckinStatusByStore(storeId: Int) =
        withRepositoryContext {
            try {
                apiClient.device.findCheckInStatusesForStore(storeId)
            } catch (e: ServiceException) {
                logger.w(e)
                emptyList()
            }
        }


    suspend fun getDeviceTest(testId: Int) =
        withRepositoryContext {
            pgDeviceClient.getDeviceTest(testId)
        }

    /**
     * The arguments pass unchanged and in order to the check-in service, and errors are not caught
     * here.
     */
    suspend fun getSmartphoneModels(query: String,
                                    offset: Int,
                                    limit: Int,
                                    countryCode: String,
                                    organizationId: Int,
                                    testType: TradeinModes
    ) = withRepositoryContext {
        apiClient.device.getSmartphoneDeviceModels(query,
            offset,
            limit,
            countryCode,
            organizationId,
            testType
        )
    }

    /**
     * The device client receives the model name, brand name and capacity id together, and any
     * failure propagates.
     */
    suspend fun getDeviceModelCapacity(modelName: String, brandName: String, deviceModelCapacityId: Int) =
        withRepositoryContext {
            pgDeviceClient.getDeviceModelCapacity(modelName, brandName, deviceModelCapacityId)
        }

    suspend fun getDeviceInfoByCapacityId(deviceModelCapacityId: Int) =
        withRepositoryContext {
            pgDeviceClient.getDeviceInfoByCapacityId(deviceModelCapacityId)
        }

    suspend fun getDeviceReviewsAdvertising(storeId: Int) = withRepositoryContext {
        pgDeviceClient.getDeviceReviewsAdvertising(storeId)
    }

    suspend fun getDeviceReviewAdvertisingByOrganization(organizationId: Int, storeId: Int) =
        withRepositoryContext {
            pgDeviceClient.getDeviceReviewAdvertisingByOrganization(organizationId, storeId)
        }

    suspend fun createOrUpdateDeviceReviewAdvertisingInsight(insight: DeviceReviewAdvertisingInsight) =
        withRepositoryContext {
            pgDeviceClient.createOrUpdateDeviceReviewAdvertisingInsight(insight)
        }
}
