package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.device.CheckInRatingResult
import com.ralrovio.checkin.server.model.device.CheckInTestCountResult
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInTestRatingRequest
import com.ralrovio.checkin.server.model.device.DeviceTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.ListCheckInRepairResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.iosdevicetester.TestResponse
import com.ralrovio.logger.Logger

class CheckInRepository(
    private val apiClient: CheckInServiceClient
) : BaseRepository() {

    companion object {
        private val logger = Logger(tag = "CheckInRepository")
    }

    /**
     * getDevice() is inside the try, so a ServiceException from obtaining the device is mapped to
     * Error the same way as one from the call. Other exception types propagate to the caller.
     */
    suspend fun createDeviceTestRating(req: CreateDeviceCheckInTestRatingRequest): CheckInRatingResult = withRepositoryContext {
        return@withRepositoryContext try {
            val device = apiClient.getDevice()
            val response = device.createDeviceTestRating(request = req)
            CheckInRatingResult.Success(response)
        } catch (e: ServiceException) {
            // The exception detail is kept only in this log. Callers always receive the same
            // generic localized message.
            logger.w(e) { "Unexpected error message" }
            return@withRepositoryContext CheckInRatingResult.Error(
                ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
            )
        }
    }

    /**
     * Any ServiceException becomes Error with the generic message, so a caller cannot tell a
     * failed count from an unreachable service.
     */
    suspend fun countCheckInTests(deviceCheckInId: String): CheckInTestCountResult = withRepositoryContext {
        return@withRepositoryContext try {
            val device = apiClient.getDevice()
            val response = device.countTestsByCheckInId(checkInId = deviceCheckInId).toInt()
            CheckInTestCountResult.Success(response)
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            return@withRepositoryContext CheckInTestCountResult.Error(
                ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
            )
        }
    }

    /**
     * The repair list from the service is wrapped as returned; failures follow the same
     * generic-Error mapping as the other calls.
     */
    suspend fun findRepairsForCheckIn(checkInId: String): ListCheckInRepairResult = withRepositoryContext {
        return@withRepositoryContext try {
            val device = apiClient.getDevice()
            val response = device.findRepairsByCheckInId(checkInId = checkInId)
            ListCheckInRepairResult.Success(response)
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            return@withRepositoryContext ListCheckInRepairResult.Error(
                ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
            )
        }
    }

    /**
     * Maps a stored test whose results are a RunTestResponse into a CheckInRunTest. Any other
     * results type, or null results, yields a default-constructed CheckInRunTest rather than an
     * error.
     */
    fun getTestByRawData(deviceTest: DeviceTest): CheckInTest.CheckInRunTest {
        // The as? cast gives null for a mismatched or null results value, which routes to the
        // fallback below.
        return (deviceTest.results as? TestResponse.RunTestResponse)?.run {
            val basicInfo = basicInfo
            val deviceStatusInfo = deviceStatusInfo
            val deviceBatteryStatusInfo = batteryStatusInfo
            val deviceAccountLock = accountLocksInfo
            val devicePartsVerification = partsVerificationInfo
            val deviceInternalDiagnostic = internalDiagnosticTestInfo
            val deviceOptionsInfo = deviceOptionsInfo
            val capabilitiesInfo = capabilitiesInfo

            // A fresh DeviceDataPresentation is created per call; every section except account
            // locks is rendered against the same capabilitiesInfo.
            val deviceDataPresentation = DeviceDataPresentation()
            val deviceInfo = deviceDataPresentation.basicInfoToPresentation(
                basicInfo = basicInfo,
                capabilitiesInfo = capabilitiesInfo
            )
            val deviceStatus = deviceDataPresentation.deviceStatusToPresentation(
                deviceStatusInfo = deviceStatusInfo,
                capabilitiesInfo = capabilitiesInfo
            )
            val batteryInfo = deviceDataPresentation.batteryInfoToPresentation(
                deviceBatteryStatusInfo = deviceBatteryStatusInfo,
                capabilitiesInfo = capabilitiesInfo
            )
            val accountLock = deviceDataPresentation.accountLocksToPresentation(
                locksInfo = deviceAccountLock
            )
            val partsVerification = deviceDataPresentation.partsVerificationToPresentation(
                deviceVerificationInfo = devicePartsVerification,
                capabilitiesInfo = capabilitiesInfo
            )
            val internalDiagnostic = deviceDataPresentation.internalDiagnosticTestsToPresentation(
                diagnosticTestsInfo = deviceInternalDiagnostic,
                capabilitiesInfo = capabilitiesInfo
            )
            // External diagnostics and manual tests are read directly from the RunTestResponse
            // receiver, not from the locals above.
            val externalDiagnostic = deviceDataPresentation.externalDiagnosticTestsToPresentation(
                diagnosticTestsInfo = externalDiagnosticTestInfo,
                capabilitiesInfo = capabilitiesInfo
            )
            val manualTestsInfo = deviceDataPresentation.manualTestsToPresentation(
                deviceManualTestInfo = deviceManualTestsInfo,
                capabilitiesInfo = capabilitiesInfo
            )

            // checkInId and the DeviceTypes lookup are force-unwrapped, so a null check-in id or a
            // null lookup result throws here. Only a results-type mismatch reaches the fallback.
            CheckInTest.CheckInRunTest(
                id = deviceTest.id,
                checkInId = deviceTest.checkInId!!,
                created = deviceTest.created,
                deviceType = DeviceTypes.get(name = deviceTest.deviceType)!!,
                basicInfo = deviceInfo,
                deviceStatusInfo = deviceStatus,
                batteryStatusInfo = batteryInfo,
                locksInfo = accountLock,
                internalDiagnosticTestInfo = internalDiagnostic,
                externalDiagnosticTestsInfo = externalDiagnostic,
                deviceManualTestInfo = manualTestsInfo,
                verificationInfo = partsVerification,
                optionsInfo = deviceOptionsInfo,
            )
        } ?: run {
            // This default object carries neither the id nor the check-in id of the DeviceTest.
            CheckInTest.CheckInRunTest()
        }
    }


    /**
     * Android counterpart of getTestByRawData. It builds no parts verification or options info,
     * because CheckInRunTestAndroid is not given those fields.
     */
    fun getAndroidTestByRawData(deviceTest: DeviceTest): CheckInTest.CheckInRunTestAndroid {
        // Results that are not a RunTestAndroidResponse, including an iOS RunTestResponse, fall
        // through to the default object.
        return (deviceTest.results as? TestResponse.RunTestAndroidResponse)?.run {
            val basicInfo = basicInfo
            val deviceStatusInfo = deviceStatusInfo
            val deviceBatteryStatusInfo = batteryStatusInfo
            val deviceAccountLock = accountLocksInfo
            val deviceInternalDiagnostic = internalDiagnosticTestInfo
            val capabilitiesInfo = capabilitiesInfo

            val deviceDataPresentation = AndroidDeviceDataPresentation()
            val deviceInfo = deviceDataPresentation.basicInfoToPresentation(
                basicInfo = basicInfo,
                capabilitiesInfo = capabilitiesInfo
            )
            val deviceStatus = deviceDataPresentation.deviceStatusToPresentation(
                deviceStatusInfo = deviceStatusInfo,
                capabilitiesInfo = capabilitiesInfo
            )
            val batteryInfo = deviceDataPresentation.batteryInfoToPresentation(
                deviceBatteryStatusInfo = deviceBatteryStatusInfo,
                capabilitiesInfo = capabilitiesInfo
            )
            val accountLock = deviceDataPresentation.accountLocksToPresentation(
                locksInfo = deviceAccountLock
            )
            val internalDiagnostic = deviceDataPresentation.internalDiagnosticTestsToPresentation(
                diagnosticTestsInfo = deviceInternalDiagnostic,
                capabilitiesInfo = capabilitiesInfo
            )
            val externalDiagnostic = deviceDataPresentation.externalDiagnosticTestsToPresentation(
                diagnosticTestsInfo = externalDiagnosticTestInfo,
                capabilitiesInfo = capabilitiesInfo
            )
            val manualTestsInfo = deviceDataPresentation.manualTestsToPresentation(
                deviceManualTestInfo = deviceManualTestsInfo,
                capabilitiesInfo = capabilitiesInfo
            )
            // The same force-unwraps apply as in getTestByRawData: a null check-in id or a null
            // DeviceTypes lookup throws here instead of falling back.
            CheckInTest.CheckInRunTestAndroid(
                id = deviceTest.id,
                checkInId = deviceTest.checkInId!!,
                created = deviceTest.created,
                deviceType = DeviceTypes.get(name = deviceTest.deviceType)!!,
                basicInfo = deviceInfo,
                deviceStatusInfo = deviceStatus,
                batteryStatusInfo = batteryInfo,
                locksInfo = accountLock,
                internalDiagnosticTestInfo = internalDiagnostic,
                externalDiagnosticTestsInfo = externalDiagnostic,
                deviceManualTestInfo = manualTestsInfo,
            )
        } ?: run {
            CheckInTest.CheckInRunTestAndroid()
        }
    }
}
