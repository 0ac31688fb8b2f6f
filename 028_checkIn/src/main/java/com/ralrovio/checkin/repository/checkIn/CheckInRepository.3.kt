package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.device.CheckInReplaceStatus
import com.ralrovio.checkin.server.model.device.CheckInResult
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationsResult
import com.ralrovio.checkin.server.model.device.CheckInTaxesResult
import com.ralrovio.checkin.server.model.device.CheckInTestCountResult
import com.ralrovio.checkin.server.model.device.DeviceTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsResult
import com.ralrovio.checkin.server.model.device.FindDeviceModelsResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.iosdevicetester.TestResponse
import com.ralrovio.logger.Logger

class CheckInRepository(private val apiClient: CheckInServiceClient) : BaseRepository() {

    companion object {
        /**
         * The companion logger is shared by all repository instances.
         */
        val logger : Logger by Logger
    }

    /**
     * Convert the manual test results of a device test to a CheckInManualTest object.
     * Run test results give an empty CheckInManualTest
     */
    fun getManualTestData(deviceTest: DeviceTest): CheckInTest.CheckInManualTest {
        // Run results (iOS or Android) map to an empty CheckInManualTest. A manual result requires
        // a non-null checkInId and a deviceType that DeviceTypes resolves, because the !!
        // operators throw a NullPointerException otherwise.
        return when (deviceTest.results) {
            is TestResponse.RunTestResponse, is TestResponse.RunTestAndroidResponse -> CheckInTest.CheckInManualTest()
            is TestResponse.ManualTestResponse -> deviceTest.run {
                //TODO validate if the comment assignication is correct
                CheckInTest.CheckInManualTest(
                    id = id,
                    checkInId = checkInId!!,
                    created = created,
                    deviceTypeId = DeviceTypes[deviceType]!!,
                    deviceManufacturer = (results as TestResponse.ManualTestResponse).deviceManufacturer,
                    deviceModel = (results as TestResponse.ManualTestResponse).deviceModel,
                    deviceId = (results as TestResponse.ManualTestResponse).deviceId,
                    deviceColor = (results as TestResponse.ManualTestResponse).deviceColor,
                    devicePassword = (results as TestResponse.ManualTestResponse).devicePassword,
                    devicePhoneCarrier = (results as TestResponse.ManualTestResponse).devicePhoneCarrier,
                    deviceMainProblem = (results as TestResponse.ManualTestResponse).deviceMainProblem,
                    deviceIssues = (results as TestResponse.ManualTestResponse).deviceIssues,
                    canDeviceTurnedOn = (results as TestResponse.ManualTestResponse).canDeviceTurnedOn,
                    wasDevicePreviouslyRepaired = (results as TestResponse.ManualTestResponse).wasDevicePreviouslyRepaired,
                    wasDeviceInContactWithLiquids = (results as TestResponse.ManualTestResponse).wasDeviceInContactWithLiquids,
                    areThereAccessoriesLeft = (results as TestResponse.ManualTestResponse).areThereAccessoriesLeft,
                    deviceBatteryRange = (results as TestResponse.ManualTestResponse).deviceBatteryRange,
                    canWeResetDevice = (results as TestResponse.ManualTestResponse).canWeResetDevice,
                    deviceOwnershipInstructions = (results as TestResponse.ManualTestResponse).comments,
                    deviceImei = (results as TestResponse.ManualTestResponse).deviceImei ?: "",
                    moreDetailsIssue = (results as TestResponse.ManualTestResponse).moreDetailsIssue ?: "",
                    backGlassCracked = (results as TestResponse.ManualTestResponse).backGlassCracked ?: "",
                    additionalAccessories = (results as TestResponse.ManualTestResponse).additionalAccessories ?: ""
                )
            }
        }
    }


    /**
     * Issues a request to get device brands for specific device type.
     *
     * @param type - device type for which brands are required
     * @returns FindDeviceBrandsResult
     */
    suspend fun  findDeviceBrands(type : DeviceTypes):FindDeviceBrandsResult = withRepositoryContext { findDeviceBrandsRequest(type) }

    /**
     * Like findDeviceBrands, this runs inside withRepositoryContext, with the results narrowed to
     * one brand of the given device type.
     */
    suspend fun findDeviceModels(type : DeviceTypes, brandId : Int):FindDeviceModelsResult =  withRepositoryContext { findDeviceModelsRequest(type,brandId) }


    /**
     * Issues an request to update taxes that needs to be paid for check-in
     *
     * @param checkInId - id of CheckIn
     * @param taxes - amount of taxes
     * @param storeId - id of the store
     * @returns  CheckInResult
     */
    suspend fun updateCheckInTaxes(checkInId:String, taxes: Double, storeId:Int):CheckInResult{
        return withRepositoryContext { updateCheckInTaxesRequest(checkInId, taxes, storeId) }
    }


    /**
     * Issues a request to find taxes for checkIn.
     *
     * @param checkInId - id of CheckIn
     * @returns CheckInTaxesResult
     */
    suspend fun findCheckInTaxes(checkInId:String):CheckInTaxesResult{
        return withRepositoryContext { findCheckInTaxesRequest(checkInId) }
    }


    /**
     * Issues a request to count the hashtags of a checkIn
     *
     * @param checkInId - id of CheckIn
     * @returns CheckInTestCountResult
     */
    suspend fun countCheckInHashtags(checkInId: String):CheckInTestCountResult =
        withRepositoryContext {
            // Only ServiceException becomes an Error result; any other exception propagates to the
            // caller.
            return@withRepositoryContext try {
                // The service's count is converted to Int before it is wrapped in Success.
                val result= apiClient.device.countCheckInHashtags(checkInId).toInt()
                CheckInTestCountResult.Success(result)
            } catch (error  : ServiceException) {
                logger.w(error) {"Unexpected error message"}
                // The caller receives only a generic localized message; the actual cause is in the
                // log.
                CheckInTestCountResult.Error(
                    ResponseErrorData(error = MR.strings.notifications_unexpected_error_occurred.localized())
                )
            }

        }

    /**
     * Issues a request to replace a check in status
     *
     * @param req - object containing record ids to be updated
     * @returns boolean
     */
    suspend fun replaceCheckInStatus(req: CheckInReplaceStatus):Boolean =
        withRepositoryContext {
            // A false return covers both a refusal from the service and a failed request, so
            // callers cannot tell the two apart.
            return@withRepositoryContext try {
                apiClient.device.replaceCheckInStatus(req)
            } catch (error  : ServiceException) {
                logger.w(error) {"Unexpected error message"}
                false
            }

        }


    /**
     * Issues a request to check if it can be deleted by user
     *
     * @param statusId - id of check in  status
     * @returns boolean
     */
    suspend fun allowDeleteCheckInStatus(statusId:Int):Boolean =
        withRepositoryContext {
            // False here means either deletion is not allowed or the request failed. Callers that
            // need the difference must look at the log.
            return@withRepositoryContext try {
                apiClient.device.allowDeleteCheckInStatus(statusId)
            } catch (error  : ServiceException) {
                logger.w(error) {"Unexpected error message"}
                false
            }

        }


    /**
     * Issues a request to get notifications sent to client in relation to checkInStatus
     *
     * @param statusId - id of check in status
     * @returns CheckInStatusNotificationsResult
     */
    suspend fun findStatusNotifications(statusId:Int):CheckInStatusNotificationsResult =
        withRepositoryContext {
            return@withRepositoryContext try {
                val response = apiClient.device.findStatusNotifications(statusId)
                // Only the notifications list is passed on; other fields of the response are
                // dropped.
                CheckInStatusNotificationsResult.Success(response.notifications)
            } catch (error  : ServiceException) {
                logger.w(error) {"Unexpected error message"}
                // Same error shape as countCheckInHashtags, with the same generic localized
                // message.
                CheckInStatusNotificationsResult.Error(
                    ResponseErrorData(error = MR.strings.notifications_unexpected_error_occurred.localized())
                )
            }

        }
}
