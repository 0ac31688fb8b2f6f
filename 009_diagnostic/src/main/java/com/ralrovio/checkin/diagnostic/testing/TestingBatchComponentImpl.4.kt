package com.ralrovio.checkin.diagnostic.testing

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.android.AndroidDeviceSummary
import com.ralrovio.checkin.model.device.IosDeviceSummary
import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchTestRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.diagnostic.NewBatchTest
import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.TestResponse

/**
 * Members such as data, the repositories and the presentation mappers come from Dependencies by
 * delegation, so every assignment to data here writes through to the dependencies object.
 */
class TestingBatchComponentImpl(
    componentContext: ComponentContext,
    private val dependencies: TestingBatchComponent.Dependencies,
    private val resetDataCall: () -> Unit
) : TestingBatchComponent,
    ComponentContext by componentContext,
    TestingBatchComponent.Dependencies by dependencies {

    /**
     * hasIssues is always true for a manual test, and a missing grade is sent as an empty string.
     * The batch-level deviceId is the IMEI, while the nested response keeps the separate deviceId
     * from the manual detail.
     */
    fun getCreateDeviceManualTestRequest(): CreateBatchTestRequest {
        return CreateBatchTestRequest(
            deviceBatchTest = NewBatchTest(
                batchId = data.batch.id,
                deviceId = data.deviceManualTestDetail.deviceImei,
                deviceType = DeviceTypes.getValue(DeviceTypes.SMARTPHONE),
                deviceBrand = data.deviceManualTestDetail.deviceManufacturer,
                deviceModel = data.deviceManualTestDetail.deviceModel,
                hasIssues = true,
                deviceGrade = data.deviceGrade?.grade ?: "",
                comments = "-",
                testComment = data.testComment,
                version = "3",
                imeiBlocked = data.imeiStatus,
                imeiHistory = data.imeiHistory,
                testResponse = TestResponse.ManualTestResponse(
                    deviceManufacturer = data.deviceManualTestDetail.deviceManufacturer,
                    deviceModel = data.deviceManualTestDetail.deviceModel,
                    deviceId = data.deviceManualTestDetail.deviceId,
                    deviceColor = data.deviceManualTestDetail.deviceColor,
                    devicePassword = data.deviceManualTestDetail.devicePassword,
                    devicePhoneCarrier = data.deviceManualTestDetail.devicePhoneCarrier,
                    deviceMainProblem = data.deviceManualTestDetail.deviceMainProblem,
                    deviceIssues = data.deviceManualTestDetail.deviceIssues,
                    canDeviceTurnedOn = data.deviceManualTestDetail.canDeviceTurnedOn,
                    wasDevicePreviouslyRepaired = data.deviceManualTestDetail.wasDevicePreviouslyRepaired,
                    wasDeviceInContactWithLiquids = data.deviceManualTestDetail.wasDeviceInContactWithLiquids,
                    areThereAccessoriesLeft = data.deviceManualTestDetail.areThereAccessoriesLeft,
                    deviceBatteryRange = data.deviceManualTestDetail.deviceBatteryRange,
                    canWeResetDevice = data.deviceManualTestDetail.canWeResetDevice,
                    comments = data.deviceManualTestDetail.comments,
                    deviceImei = data.deviceManualTestDetail.deviceImei,
                )
            )
        )
    }

    /**
     * Four problem groups are computed, each against the same capabilities info, and merged into
     * one summary. The result is whatever the repository decides about the issues found in that
     * summary.
     */
    private fun deviceHasIssues(
        testData: DeviceTestDataRepository,
        externalDiagnosticTestsInfo: DeviceExternalDiagnosticsInfo.IOS,
        manualTestsInfo: DeviceManualDiagnosticsInfo.IOS,
    ): Boolean {
        val deviceInternalHardwareProblems = deviceDataRepository.getDeviceInternalHardwareProblems(
            deviceInternalDiagnosticInfo = testData.deviceInternalDiagnosticInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceExternalHardwareProblems = deviceDataRepository.getDeviceExternalHardwareProblems(
            deviceExternalDiagnosticInfo = externalDiagnosticTestsInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceManualTestHardwareProblems =
            deviceDataRepository.getDeviceManualTestHardwareProblems(
                deviceManualDiagnosticInfo = manualTestsInfo,
                deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
            )
        val deviceBatteryHardwareProblems = deviceDataRepository.getBatteryHardwareProblems(
            deviceBatteryDiagnosticInfo = testData.deviceBatteryStatusInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceSummary = IosDeviceSummary(
            deviceInternalSummary = deviceInternalHardwareProblems,
            deviceManualTestHardwareProblems = deviceManualTestHardwareProblems,
            deviceExternalHardwareProblems = deviceExternalHardwareProblems,
            deviceBatteryHardwareProblems = deviceBatteryHardwareProblems
        )
        val deviceHardwareProblems = deviceDataRepository.getDeviceIssues(
            deviceSummary = deviceSummary
        )
        return deviceDataRepository.deviceHasIssues(deviceHardwareProblems = deviceHardwareProblems)
    }

    /**
     * This is the Android counterpart of deviceHasIssues and uses androidDataRepository and
     * AndroidDeviceSummary. Any change to the grouping should be mirrored in both.
     */
    private fun deviceHasIssuesAndroid(
        testData: AndroidDeviceTestDataRepository,
        externalDiagnosticTestsInfo: DeviceExternalDiagnosticsInfo.Android,
        manualTestsInfo: DeviceManualDiagnosticsInfo.Android,
    ): Boolean {
        val deviceInternalHardwareProblems = androidDataRepository.getDeviceInternalHardwareProblems(
            deviceInternalDiagnosticInfo = testData.deviceInternalDiagnosticInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceExternalHardwareProblems = androidDataRepository.getDeviceExternalHardwareProblems(
            deviceExternalDiagnosticInfo = externalDiagnosticTestsInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceManualTestHardwareProblems =
            androidDataRepository.getDeviceManualTestHardwareProblems(
                deviceManualDiagnosticInfo = manualTestsInfo,
                deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
            )
        val deviceBatteryHardwareProblems = androidDataRepository.getBatteryHardwareProblems(
            deviceBatteryDiagnosticInfo = testData.deviceBatteryStatusInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceSummary = AndroidDeviceSummary(
            deviceInternalSummary = deviceInternalHardwareProblems,
            deviceManualTestHardwareProblems = deviceManualTestHardwareProblems,
            deviceExternalHardwareProblems = deviceExternalHardwareProblems,
            deviceBatteryHardwareProblems = deviceBatteryHardwareProblems
        )
        val deviceHardwareProblems = androidDataRepository.getDeviceIssues(
            deviceSummary = deviceSummary
        )
        return androidDataRepository.deviceHasIssues(deviceHardwareProblems = deviceHardwareProblems)
    }

    // Grey- and blacklist checks both run; a blacklisted result overrides a greylisted one.
    fun getGSMImeiStatus(
        blackListStatus: String,
        greyListStatus: String,
        imeiHistory: List<ImeiHistory>
    ) {
        // Comparisons ignore case. Only both lists answering "NO" yields CLEAN.
        if (blackListStatus.uppercase() == "NO" &&
            greyListStatus.uppercase() == "NO"
        ) {
            data = data.copy(
                imeiVerified = true,
                imeiStatus = "CLEAN"
            )
        } else {
            // "SI" is accepted as a yes alongside "YES". If neither status is a recognised yes,
            // for example "NO" with "UNKNOWN", imeiVerified and imeiStatus keep their previous
            // values.
            if (greyListStatus.uppercase() == "YES" ||
                greyListStatus.uppercase() == "SI"
            ) {
                data = data.copy(
                    imeiVerified = true,
                    imeiStatus = "GRAYLISTED"
                )
            }

            // This runs after the greylist check, so a device on both lists ends as BLACKLISTED.
            if (blackListStatus.uppercase() == "YES" ||
                blackListStatus.uppercase() == "SI"
            ) {
                data = data.copy(
                    imeiVerified = true,
                    imeiStatus = "BLACKLISTED"
                )
            }
        }
        // History is replaced on every call, whatever the statuses were.
        data = data.copy(imeiHistory = imeiHistory)
    }

    private fun getGSMData(imei: String) {
        // A lookup is only started for an unverified IMEI in TESTING_MODE. An unverified IMEI in
        // any other tab matches neither branch, so nothing happens.
        if (!data.imeiVerified && data.diagnosticTab == DiagnosticTab.TESTING_MODE) {
            resumePauseLaunch {
                dependencies.fetchGsmData(imei)
            }
        } else if (data.imeiVerified && !data.useGsmValidation) {
            // Credits are used at most once. Setting useGsmValidation right after stops later
            // calls from charging again for the same verified IMEI.
            useDiagnosticCredits()
            data = data.copy(useGsmValidation = true)
        }
    }

    private fun setAutomaticTestData(testData: DeviceTestDataRepository) {
        val manualTestsInfo = data.manualTestsInfoData
        val externalDiagnosticTestsInfo = data.externalDiagnosticTestsData
        val deviceInfo = deviceDataPresentation.basicInfoToPresentation(
            basicInfoPresentation = testData.deviceBasicInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceStatus = deviceDataPresentation.deviceStatusToPresentation(
            deviceStatusInfo = testData.deviceStatusInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        // This starts from the current comment and is replaced only if a stored batch test matches
        // the IMEI.
        var testComment: String? = null
        testComment = data.testComment
        // hasIssues is computed against the stored manual and external results, so these must
        // already be in data before this call.
        val test = DeviceBatchTest(
            deviceBatchId = data.batchId,
            storeId = data.storeId,
            deviceId = deviceInfo.imei,
            brand = deviceInfo.brand,
            modelDetails = deviceInfo.modelName,
            hasIssues = deviceHasIssues(
                externalDiagnosticTestsInfo = externalDiagnosticTestsInfo,
                manualTestsInfo = manualTestsInfo,
                testData = testData
            ),
            capacity = "",
            deviceLockType = deviceInfo.carrierLockStatus
        )
        // Prefer the comment already stored in the batch for this IMEI.
        data.deviceBatchTests.forEach lit@{
            // The match uses the raw IMEI from testData, not the presented deviceInfo.imei stored
            // as deviceId above.
            if (testData.deviceBasicInfo.imei == it.deviceId) {
                testComment = it.comments
                // return@lit only ends this lambda call, so the loop keeps going. If several batch
                // tests share the IMEI, the last one's comments win.
                return@lit
            }
        }
        // A blank IMEI skips the GSM lookup and credit use entirely.
        if (deviceInfo.imei.isNotBlank()) {
            // This runs before the final copy, which is built from the updated data. Any flag
            // getGSMData sets, such as useGsmValidation, therefore survives that copy.
            getGSMData(deviceInfo.imei)
        }
        data = data.copy(
            deviceBatchTest = test,
            deviceBasicInfo = deviceInfo,
            deviceStatusInfo = deviceStatus,
            testComment = testComment
        )
    }

    private fun setAutomaticTestAndroidData(testData: AndroidDeviceTestDataRepository) {
        val manualTestsInfo = data.androidManualTestsInfoData
        val externalDiagnosticTestsInfo = data.androidExternalDiagnosticTestsData
        val deviceInfo = androidDataPresentation.basicInfoToPresentation(
            basicInfoPresentation = testData.deviceBasicInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceStatus = androidDataPresentation.deviceStatusToPresentation(
            deviceStatusInfo = testData.deviceStatusInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        var testComment: String? = null
        testComment = data.testComment
        // hasIssues is computed against the stored Android manual and external results, so these
        // must already be in data before this call.
        val test = DeviceBatchTest(
            deviceBatchId = data.batchId,
            storeId = data.storeId,
            deviceId = deviceInfo.imei,
            brand = deviceInfo.brand,
            modelDetails = deviceInfo.modelName,
            hasIssues = deviceHasIssuesAndroid(
                externalDiagnosticTestsInfo = externalDiagnosticTestsInfo,
                manualTestsInfo = manualTestsInfo,
                testData = testData
            ),
            capacity = "",
            deviceLockType = deviceInfo.carrierLockStatus
        )
        // Prefer the comment already stored in the batch for this IMEI.
        data.deviceBatchTests.forEach lit@{
            if (testData.deviceBasicInfo.imei == it.deviceId) {
                testComment = it.comments
                // Continues rather than breaks; the last batch test with this IMEI supplies the
                // comment.
                return@lit
            }
        }
        if (deviceInfo.imei.isNotBlank()) {
            getGSMData(deviceInfo.imei)
        }
        data = data.copy(
            deviceBatchTest = test,
            deviceBasicInfo = deviceInfo,
            deviceStatusInfo = deviceStatus,
            testComment = testComment
        )
    }

    private fun setAutomaticExternalData(
        externalDiagnosticTestsInfo: DeviceExternalDiagnosticsInfo.IOS,
        isSkeleton: Boolean = false
    ) {
        // Skeleton data lets the summary be rebuilt before a real device test result exists.
        val testData = if (isSkeleton) {
            data.deviceTestSkeletonData
        } else {
            data.deviceTestData
        }
        val manualTestsInfo = data.manualTestsInfoData
        val deviceInfo = deviceDataPresentation.basicInfoToPresentation(
            basicInfoPresentation = testData.deviceBasicInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceStatus = deviceDataPresentation.deviceStatusToPresentation(
            deviceStatusInfo = testData.deviceStatusInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        var testComment: String? = null
        testComment = data.testComment
        val test = DeviceBatchTest(
            deviceBatchId = data.batchId,
            storeId = data.storeId,
            deviceId = deviceInfo.imei,
            brand = deviceInfo.brand,
            modelDetails = deviceInfo.modelName,
            hasIssues = deviceHasIssues(
                externalDiagnosticTestsInfo = externalDiagnosticTestsInfo,
                manualTestsInfo = manualTestsInfo,
                testData = testData
            ),
            capacity = "",
            deviceLockType = deviceInfo.carrierLockStatus
        )
        // Prefer the comment already stored in the batch for this IMEI.
        data.deviceBatchTests.forEach lit@{
            if (testData.deviceBasicInfo.imei == it.deviceId) {
                testComment = it.comments
                // Continues rather than breaks; the last batch test with this IMEI supplies the
                // comment.
                return@lit
            }
        }
        // Unlike the two automatic-test setters, this never calls getGSMData, so a new external
        // result starts no IMEI lookup or credit use.
        data = data.copy(
            deviceBatchTest = test,
            deviceBasicInfo = deviceInfo,
            deviceStatusInfo = deviceStatus,
            testComment = testComment
        )
    }

}
