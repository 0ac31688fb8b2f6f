package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.android.AndroidDeviceSummary
import com.ralrovio.checkin.model.device.IosDeviceSummary
import com.ralrovio.checkin.model.diagnostic.DeviceGroupSummary
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchTestRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.diagnostic.NewBatchTest
import com.ralrovio.csv.Csv
import com.ralrovio.iosdevicetester.DeviceOptionsInfo
import com.ralrovio.iosdevicetester.DeviceTestStatus
import com.ralrovio.iosdevicetester.DeviceTestType
import com.ralrovio.iosdevicetester.TestResponse

/**
 * ComponentContext and Dependencies are delegated, so their members are used here directly.
 * Results of the CSV export reach the caller only through output.
 */
internal class TestingBatchComponentImpl(
    componentContext: ComponentContext,
    deps: TestingBatchComponent.Dependencies,
    val output: (TestingBatchComponent.Output) -> Unit
) : TestingBatchComponent, ComponentContext by componentContext,
    TestingBatchComponent.Dependencies by deps {

    /**
     * Replaces lockDevices with exactly two entries, locked first and unlocked second.
     */
    private fun summaryDeviceLock() {
        val batchDevicesLock = data.summaryBatchTest.count {
            // This literal must match the "Locked" written into NewBatchTest, since that is where
            // the status strings are produced. Anything else counts as unlocked.
            it.deviceCarrierLockStatus == "Locked"
        }
        // Unlocked is the remainder, so each device falls in exactly one group. For example, 10
        // tests with 3 "Locked" give 3 locked and 7 unlocked, and an empty batch gives 0 and 0.
        val batchDevicesUnlock = data.summaryBatchTest.count() - batchDevicesLock
        val lockSummary = buildList {
            add(
                DeviceGroupSummary(MR.strings.diagnostic_testing_locked.localized(), batchDevicesLock)
            )
            add(
                DeviceGroupSummary(
                    MR.strings.diagnostic_testing_unlocked.localized(),
                    batchDevicesUnlock
                )
            )
        }
        data = data.copy(
            lockDevices = lockSummary,
        )
    }

    /**
     * Replaces issuesDevices with exactly two entries, issues first and no issues second.
     */
    private fun summaryDeviceIssue() {
        val batchDevicesIssue = data.summaryBatchTest.count {
            // A null deviceHasIssues counts as no issues, and the remainder logic below then puts
            // that device in the no-issues group.
            it.deviceHasIssues == true
        }
        val batchDevicesNoIssues = data.summaryBatchTest.count() - batchDevicesIssue
        val issueSummary = buildList {
            add(
                DeviceGroupSummary(
                    MR.strings.diagnostic_testing_issues.localized(),
                    batchDevicesIssue
                )
            )
            add(
                DeviceGroupSummary(
                    MR.strings.diagnostic_testing_no_issues.localized(),
                    batchDevicesNoIssues
                )
            )
        }
        data = data.copy(
            issuesDevices = issueSummary,
        )
    }


    internal fun createBatchesCsv(batchTests: List<DeviceBatchTest>) {
        val csvPath =
            Resources.temp + "/Batches.csv"
        val result = Csv.createBatchesCSV(Resources.path, csvPath, batchTests)

        // Csv.createBatchesCSV signals success by returning 1. Any other value is reported as an
        // export error through output.
        if (result == 1) {
            output(
                TestingBatchComponent.Output.Success(
                    MR.strings.preparing_csv_success.localized(),
                    MR.strings.preparing_csv_successfully.localized()
                )
            )
        } else {
            output(
                TestingBatchComponent.Output.Error(
                    MR.strings.unexpected_error.localized(),
                    MR.strings.error_csv_export.localized()
                )
            )
        }
    }

    /**
     * Builds the iOS batch test request. isSkeleton picks deviceTestData or deviceTestSkeletonData
     * field by field, except for the options-based lock handling described below. External and
     * manual test data are used the same way in both modes.
     */
    internal fun getCreateDeviceAutomaticTestRequest(): CreateBatchTestRequest {

        val deviceId =
            if (data.isSkeleton.not()) data.deviceTestData.deviceBasicInfo.imei else data.deviceTestSkeletonData.deviceBasicInfo.imei
        val deviceManufacturer =
            if (data.isSkeleton.not()) data.deviceTestData.deviceBasicInfo.brand else data.deviceTestSkeletonData.deviceBasicInfo.brand
        val deviceModel =
            if (data.isSkeleton.not()) data.deviceTestData.deviceBasicInfo.modelName else data.deviceTestSkeletonData.deviceBasicInfo.modelName
        val deviceCarrierLockStatus =
            if (data.isSkeleton.not()) data.deviceTestData.deviceBasicInfo.carrierLockStatus else data.deviceTestSkeletonData.deviceBasicInfo.carrierLockStatus
        val testData =
            if (data.isSkeleton.not()) data.deviceTestData else data.deviceTestSkeletonData//create model HardwareComputeProblems
        val deviceInternalHardwareProblems = deviceDataRepository.getDeviceInternalHardwareProblems(
            testData.deviceInternalDiagnosticInfo,
            testData.deviceCapabilitiesInfo
        )
        val deviceExternalHardwareProblems = deviceDataRepository.getDeviceExternalHardwareProblems(
            data.externalDiagnosticTestsData,
            testData.deviceCapabilitiesInfo
        )
        val deviceManualTestHardwareProblems =
            deviceDataRepository.getDeviceManualTestHardwareProblems(
                data.manualTestsInfoData,
                testData.deviceCapabilitiesInfo
            )
        val batteryHardwareProblems = deviceDataRepository.getBatteryHardwareProblems(
            testData.deviceBatteryStatusInfo,
            testData.deviceCapabilitiesInfo
        )
        // This summary feeds only the issue count sent as deviceHardwareCompute.
        val deviceSummary = IosDeviceSummary(
            deviceInternalHardwareProblems = deviceInternalHardwareProblems,
            deviceExternalHardwareProblems = deviceExternalHardwareProblems,
            deviceManualTestHardwareProblems = deviceManualTestHardwareProblems,
            batteryHardwareProblems = batteryHardwareProblems
        )
        // Only the non-skeleton options are consulted here. A null isActivated counts as not
        // activated. In skeleton mode this flag has no effect, because accountLocksData then takes
        // the skeleton lock info.
        val deviceIsActivated = (data.deviceTestData.deviceOptionsInfo.isActivated == true)


        // An inactive device is reported with dateOfTest cleared, while its other lock fields are
        // kept.
        val accountLocksInfo =
            if (deviceIsActivated.not()) {
                data.deviceTestData.deviceAccountLockInfo.copy(
                    dateOfTest = null,
                )
            } else
                data.deviceTestData.deviceAccountLockInfo
        val basicInfo =
            if (data.isSkeleton.not()) data.deviceTestData.deviceBasicInfo else data.deviceTestSkeletonData.deviceBasicInfo
        val accountLocksData =
            if (data.isSkeleton.not()) accountLocksInfo else data.deviceTestSkeletonData.deviceAccountLockInfo

        // passcodeUpdated takes precedence over passcodeRequiresDeviceLocked. When neither is set,
        // the passcode stays as it was.
        val accountLocksUpdated = if (data.passcodeUpdated) {
            accountLocksData.copy(passcode = data.passcodeNewValue)
        } else if (data.passcodeRequiresDeviceLocked) {
            accountLocksData.copy(passcode = null)
        } else {
            accountLocksData.copy(passcode = accountLocksData.passcode)
        }
        // The passcode adjustment applies only when hasServiceDeprecated returns true; false or
        // null sends the lock info without it.
        val accountLocks =
            if (deviceDataRepository.hasServiceDeprecated(basicInfo) == true) accountLocksUpdated else accountLocksData
        // Null IMEI, brand or model become empty strings, and a missing grade becomes an empty
        // string too. A carrier lock status of false or null is sent as "Unlocked".
        val device = NewBatchTest(
            data.batch.id,
            deviceId ?: "",
            DeviceTypes.getValue(DeviceTypes.SMARTPHONE),
            deviceManufacturer ?: "",
            deviceModel ?: "",
            deviceHasIssues(
                if (data.isSkeleton.not()) data.deviceTestData else data.deviceTestSkeletonData,
                data.externalDiagnosticTestsData,
                data.manualTestsInfoData
            ),
            data.deviceGrade?.grade ?: "",
            if (deviceCarrierLockStatus == true) "Locked" else "Unlocked",
            data.testComment,
            "3",
            data.imeiStatus,
            data.imeiHistory,
            TestResponse.RunTestResponse(
                uuid = (if (data.isSkeleton.not()) data.deviceTestData.uuid else data.deviceTestSkeletonData.uuid),
                deviceBasicInfo = basicInfo,
                deviceStatusInfo = if (data.isSkeleton.not()) data.deviceTestData.deviceStatusInfo else data.deviceTestSkeletonData.deviceStatusInfo,
                devicePartsVerificationInfo = if (data.isSkeleton.not()) data.deviceTestData.devicePartsVerificationInfo else data.deviceTestSkeletonData.devicePartsVerificationInfo,
                deviceCapabilitiesInfo = if (data.isSkeleton.not()) data.deviceTestData.deviceCapabilitiesInfo else data.deviceTestSkeletonData.deviceCapabilitiesInfo,
                deviceAccountLockInfo = accountLocks,
                deviceBatteryStatusInfo = if (data.isSkeleton.not()) data.deviceTestData.deviceBatteryStatusInfo else data.deviceTestSkeletonData.deviceBatteryStatusInfo,
                deviceOptionsInfo = if (data.isSkeleton.not())
                    DeviceOptionsInfo(
                        data.deviceTestData.deviceOptionsInfo.isActivated,
                        data.deviceTestData.deviceOptionsInfo.isAssistiveTouchEnabled,
                        data.deviceTestData.deviceOptionsInfo.isLanguageSpanish,
                        data.deviceTestData.deviceOptionsInfo.isLanguageEnglish
                    )
                else
                    DeviceOptionsInfo(
                        data.deviceTestSkeletonData.deviceOptionsInfo.isActivated,
                        data.deviceTestSkeletonData.deviceOptionsInfo.isAssistiveTouchEnabled,
                        data.deviceTestSkeletonData.deviceOptionsInfo.isLanguageSpanish,
                        data.deviceTestSkeletonData.deviceOptionsInfo.isLanguageEnglish
                    ),
                deviceInternalDiagnosticInfo = if (data.isSkeleton.not()) data.deviceTestData.deviceInternalDiagnosticInfo else data.deviceTestSkeletonData.deviceInternalDiagnosticInfo,
                deviceManualDiagnosticsInfo = data.manualTestsInfoData,
                deviceExternalDiagnosticsInfo = data.externalDiagnosticTestsData,
                totalEmptyKeys = if (data.isSkeleton.not()) data.deviceTestData.totalEmptyKeys else data.deviceTestSkeletonData.totalEmptyKeys,
                deviceHardwareCompute = deviceDataRepository.getDeviceIssues(deviceSummary).size,
                testStatus = DeviceTestStatus(0, "NEW", -39339),
                testType = DeviceTestType.DIAGNOSTICS

            ),
        )
        return CreateBatchTestRequest(
            device
        )
    }

    /**
     * Android counterpart of the iOS request. It has no skeleton branch, and every device field
     * comes from androidDeviceTestData.
     */
    internal fun getCreateAndroidAutomaticTestRequest(): CreateBatchTestRequest {
        val deviceId = data.androidDeviceTestData.deviceBasicInfo.imei
        val deviceManufacturer = data.androidDeviceTestData.deviceBasicInfo.brand
        val deviceModel = data.androidDeviceTestData.deviceBasicInfo.modelName
        val deviceCarrierLockStatus = data.androidDeviceTestData.deviceBasicInfo.carrierLockStatus
        val testData =
            data.androidDeviceTestData //create model HardwareComputeProblems
        val deviceInternalHardwareProblems =
            androidDataRepository.getDeviceInternalHardwareProblems(
                testData.deviceInternalDiagnosticInfo,
                testData.deviceCapabilitiesInfo
            )
        val deviceExternalHardwareProblems =
            androidDataRepository.getDeviceExternalHardwareProblems(
                data.androidExternalDiagnosticTestsData,
                testData.deviceCapabilitiesInfo
            )
        val deviceManualTestHardwareProblems =
            androidDataRepository.getDeviceManualTestHardwareProblems(
                data.androidManualTestsInfoData,
                testData.deviceCapabilitiesInfo
            )
        val batteryHardwareProblems = androidDataRepository.getBatteryHardwareProblems(
            testData.deviceBatteryStatusInfo,
            testData.deviceCapabilitiesInfo
        )
        // This summary is used only for the issue count sent as deviceHardwareCompute.
        val deviceSummary = AndroidDeviceSummary(
            deviceInternalHardwareProblems = deviceInternalHardwareProblems,
            deviceExternalHardwareProblems = deviceExternalHardwareProblems,
            deviceManualTestHardwareProblems = deviceManualTestHardwareProblems,
            batteryHardwareProblems = batteryHardwareProblems
        )
        // Field order and defaults mirror the iOS request so that both platforms produce the same
        // batch row shape, including the "Locked"/"Unlocked" strings counted in summaryDeviceLock.
        val device = NewBatchTest(
            data.batch.id,
            deviceId ?: "",
            DeviceTypes.getValue(DeviceTypes.SMARTPHONE),
            deviceManufacturer ?: "",
            deviceModel ?: "",
            deviceHasIssuesAndroid(
                data.androidDeviceTestData,
                data.androidExternalDiagnosticTestsData,
                data.androidManualTestsInfoData
            ),
            data.deviceGrade?.grade ?: "",
            if (deviceCarrierLockStatus == true) "Locked" else "Unlocked",
            data.testComment,
            "3",
            data.imeiStatus,
            data.imeiHistory,
            TestResponse.RunTestAndroidResponse(
                uuid = data.androidDeviceTestData.uuid,
                deviceBasicInfo = data.androidDeviceTestData.deviceBasicInfo,
                deviceStatusInfo = data.androidDeviceTestData.deviceStatusInfo,
                deviceCapabilitiesInfo = data.androidDeviceTestData.deviceCapabilitiesInfo,
                deviceAccountLockInfo = data.androidDeviceTestData.deviceAccountLocksInfo,
                deviceBatteryStatusInfo = data.androidDeviceTestData.deviceBatteryStatusInfo,
                deviceInternalDiagnosticInfo = data.androidDeviceTestData.deviceInternalDiagnosticInfo,
                deviceExternalDiagnosticsInfo = data.androidExternalDiagnosticTestsData,
                deviceManualDiagnosticsInfo = data.androidManualTestsInfoData,
                totalEmptyKeys = data.deviceTestData.totalEmptyKeys,
                deviceHardwareCompute = androidDataRepository.getDeviceIssues(deviceSummary).size,
                testStatus = DeviceTestStatus(0, "NEW", -39339),
                testType = DeviceTestType.DIAGNOSTICS

            ),
        )
        return CreateBatchTestRequest(
            device
        )
    }
}
