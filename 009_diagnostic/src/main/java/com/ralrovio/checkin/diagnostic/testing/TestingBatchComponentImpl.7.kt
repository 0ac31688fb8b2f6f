package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.presentation.device.DeviceTest
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.DeviceOptionsInfo
import com.ralrovio.iosdevicetester.TestResponse
import com.ralrovio.logger.i
import kotlinx.coroutines.delay

internal class TestingBatchComponentImpl: TestingBatchComponent, ComponentContext, TestingBatchComponent.Dependencies {

    internal fun setFocusRequest() {
        try {
            resumePauseLaunch {
                delay(500)
                data.searchBarFocusRequester?.requestFocus()
            }
        }catch (ex: Exception) {
            logger.i(ex)
        }
    }

    internal fun setReportTab() {
        // A current row id of zero or below means no row is selected. Any positive id keeps the
        // existing selection and skips straight to the tab switch.
        if (data.currentRowId <= 0) {
            // No row selected yet: load the newest batch test that has a valid id
            val newList = data.deviceBatchTests
                .filter { it.id > 0 }
                .sortedByDescending { it.id }
            // An empty list covers both no batch tests at all and only tests with ids of zero or
            // below. Either way the error output is sent and the tab stays unchanged.
            if (newList.isEmpty()) {
                this.output(TestingBatchComponent.Output.Error(MR.strings.unexpected_error.localized(), MR.strings.something_went_wrong_oops.localized()))
                return
            }
            // The list is sorted by descending id, so index 0 is the test with the highest id.
            val test = newList[0]
            val biometricTestResponse = test.results
            // A result of any other type loads no test data, but its row still becomes the current
            // one below.
            if(biometricTestResponse is TestResponse.RunTestResponse) {
                onSetAutomaticTestData(biometricTestResponse)
            }else if(biometricTestResponse is TestResponse.ManualTestResponse) {
                onSetManualTestData(biometricTestResponse)
            }else if(biometricTestResponse is TestResponse.RunTestAndroidResponse) {
                onSetAutomaticTestAndroidData(biometricTestResponse)
            }
            // The stored list is replaced by the filtered list, so entries with ids of zero or
            // below are dropped from state from here on.
            data = data.copy(
                deviceBatchTests = newList,
                currentRowId = test.id,
                comments = test.comments,
                imeiStatus = test.imeiStatus,
                imeiHistory = test.imeiHistory
            )
        }
        // This runs for both a new and an existing selection, and it clears the loading flag even
        // when no test data was loaded.
        data = data.copy(screenTab = DiagnosticTab.TESTING_REPORT, isLoading = false)
        setFocusRequest()
    }

    internal fun onSetAutomaticTestData(testing: TestResponse.RunTestResponse) {
        val testData = DeviceTestDataRepository(
            udid = testing.udid,
            deviceBasicInfo = testing.basicInfo,
            deviceStatusInfo = testing.deviceStatusInfo,
            batteryStatusInfo = testing.batteryStatusInfo,
            accountLocksInfo = testing.accountLocksInfo,
            partsVerificationinfo = testing.partsVerificationInfo,
            internalDiagnosticTestsInfo = testing.internalDiagnosticTestInfo,
            deviceCapabilitiesInfo = testing.capabilitiesInfo,
            deviceOptionsInfo = DeviceOptionsInfo(
                testing.deviceOptionsInfo.isActivated,
                testing.deviceOptionsInfo.isAssistiveTouchEnabled,
                testing.deviceOptionsInfo.isLanguageSpanish,
                testing.deviceOptionsInfo.isLanguageEnglish
            )
        )
        // The available parts keys come from both the parts verification info and the capabilities
        // info.
        val partsList = deviceDataRepository.partsVerificationAvailableKeys(partsVerificationInfo = testing.partsVerificationInfo, deviceCapabilitiesInfo = testing.capabilitiesInfo)
        data = data.copy(availableKeysInfo = partsList)

        data = data.copy(
            testData = testData,
            externalDiagnosticTestsInfo = testing.externalDiagnosticTestInfo,
            manualTestsInfo = testing.deviceManualTestsInfo
        )
        // These setters run after the new test data is stored in data.
        setAutomaticTestData(testData)
        setAutomaticExternalData(testing.externalDiagnosticTestInfo)
        setAutomaticManualData(testing.deviceManualTestsInfo)
        // The presentation totals are passed positionally as the first two arguments of each info
        // copy. Reordering those copy parameters would silently swap the total and succeeded
        // counts.
        val internalDiagnosticTestPresentation = deviceDataPresentation.internalDiagnosticTestsToPresentation(testing.internalDiagnosticTestInfo, testData.deviceCapabilitiesInfo)
        val externalDiagnosticTestPresentation = deviceDataPresentation.externalDiagnosticTestsToPresentation(testing.externalDiagnosticTestInfo, testData.deviceCapabilitiesInfo)
        val manualTestsPresentation = deviceDataPresentation.manualTestsToPresentation(testing.deviceManualTestsInfo, testData.deviceCapabilitiesInfo)

        // Keep the response with the computed totals and mark the automatic test as the final one
        data = data.copy(
            testResponse = testing.copy(
                internalDiagnosticTestInfo = testing.internalDiagnosticTestInfo.copy(internalDiagnosticTestPresentation.totalTest, internalDiagnosticTestPresentation.totalSucceededTest),
                externalDiagnosticTestInfo = testing.externalDiagnosticTestInfo.copy(externalDiagnosticTestPresentation.totalTest, externalDiagnosticTestPresentation.totalSuccessTest),
                deviceManualTestsInfo = testing.deviceManualTestsInfo.copy(manualTestsPresentation.totalTest, manualTestsPresentation.totalSuccessTest)
            ),
            isFinalTest = true,
            manualTestsDone = false
        )
    }
    /**
     * The Android path has no parts verification data, so availableKeysInfo keeps its previous
     * value. It still sets the shared testResponse and final-test flags.
     */
    internal fun onSetAutomaticTestAndroidData(testing: TestResponse.RunTestAndroidResponse) {
        val testData = AndroidDeviceTestDataRepository(
            udid = testing.udid,
            deviceBasicInfo = testing.basicInfo,
            deviceStatusInfo = testing.deviceStatusInfo,
            batteryStatusInfo = testing.batteryStatusInfo,
            accountLocksInfo = testing.accountLocksInfo,
            internalDiagnosticTestsInfo = testing.internalDiagnosticTestInfo,
            deviceCapabilitiesInfo = testing.capabilitiesInfo,
        )

        data = data.copy(
            androidTestData = testData,
            externalAndroidDiagnosticTestsInfo = testing.externalDiagnosticTestInfo,
            manualAndroidTestsInfo = testing.deviceManualTestsInfo
        )
        setAutomaticTestAndroidData(testData)
        setAutomaticExternalDataAndroid(testing.externalDiagnosticTestInfo)
        setAutomaticManualDataAndroid(testing.deviceManualTestsInfo)
        val internalDiagnosticTestPresentation = androidDataPresentation.internalDiagnosticTestsToPresentation(testing.internalDiagnosticTestInfo, testData.deviceCapabilitiesInfo)
        val externalDiagnosticTestPresentation = androidDataPresentation.externalDiagnosticTestsToPresentation(testing.externalDiagnosticTestInfo, testData.deviceCapabilitiesInfo)
        val manualTestsPresentation = androidDataPresentation.manualTestsToPresentation(testing.deviceManualTestsInfo, testData.deviceCapabilitiesInfo)

        // Keep the response with the computed totals and mark the automatic test as the final one
        data = data.copy(
            testResponse = testing.copy(
                internalDiagnosticTestInfo = testing.internalDiagnosticTestInfo.copy(internalDiagnosticTestPresentation.totalTest, internalDiagnosticTestPresentation.totalSucceededTest),
                externalDiagnosticTestInfo = testing.externalDiagnosticTestInfo.copy(externalDiagnosticTestPresentation.totalTest, externalDiagnosticTestPresentation.totalSuccessTest),
                deviceManualTestsInfo = testing.deviceManualTestsInfo.copy(manualTestsPresentation.totalTest, manualTestsPresentation.totalSuccessTest)
            ),
            isFinalTest = true,
            manualTestsDone = false
        )
    }
    /**
     * The flags here are the opposite of the automatic paths: the manual result is not marked
     * final, and manualTestsDone is set to true.
     */
    internal fun onSetManualTestData(testing: TestResponse.ManualTestResponse) {
        val poweredOn = testing.canDeviceTurnedOn
        val deviceTest = DeviceTest.DeviceManualTest(
            deviceManufacturer = testing.deviceManufacturer,
            deviceName = testing.deviceModel,
            deviceOsVersion = testing.deviceId,
            deviceCheckinColor = testing.deviceColor,
            devicePassword = testing.devicePassword,
            deviceCarrierPhone = testing.devicePhoneCarrier,
            deviceProblem = testing.deviceMainProblem,
            deviceIssues = testing.deviceIssues,
            canDeviceTurnedOn = poweredOn,
            wereDevicePreviouslyRepaired =  testing.wasDevicePreviouslyRepaired,
            wereDeviceInContactWithLiquids = testing.wasDeviceInContactWithLiquids,
            accessoriesLeft = testing.areThereAccessoriesLeft,
            deviceBatteryRange = testing.deviceBatteryRange,
            canWeResetDevice = testing.canWeResetDevice,
            comments = testing.comments,
            deviceImei = testing.deviceImei ?: ""
        )
        setManualTestData(deviceTest)
        data = data.copy(
            testResponse = testing,
            isFinalTest = false,
            manualTestsDone = true
        )
    }
    /**
     * Returns true only when all four vendor fields are non-empty, the phone number is 7 to 15
     * characters long, and neither the email nor the phone status is FAIL.
     */
    internal fun onValidVendor(): Boolean {
        val vendor = data.vendor
        if(vendor.email.isNotEmpty() && vendor.name.isNotEmpty() && vendor.mobilePhoneCode.isNotEmpty() && vendor.mobilePhoneNumber.isNotEmpty()) {
            // The range is inclusive and counts characters, not digits. A 6-character number fails
            // and a 15-character one passes. Any status other than FAIL passes the checks that
            // follow.
            if((vendor.mobilePhoneNumber.length in 7..15) &&
                data.emailIsValid != ErrorStatus.FAIL &&
                data.phoneIsValid != ErrorStatus.FAIL
            ) {
                return true
            }
        }
        return false
    }
}
