/*
 * Saves a finished device test to the batch, after first asking the diagnostic repository whether
 * this device is already in it; a duplicate is not saved and sends the flow back to the
 * connect-device screen. When the save succeeds, the saved test goes into the list and the
 * per-device test state is reset. The batch counters are then updated, the factory-reset check
 * runs and the test jobs stop. After that the flow either moves on to select the next device or
 * opens the testing report tab. When the save fails, the testing and saving flags are cleared and
 * an error output is sent. Every change goes through copies of the shared `data`, and every path
 * tells `output` that testing has stopped.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.arkivanov.decompose.router.stack.navigate
import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchTestRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestResult
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation
import com.ralrovio.iosdevicetester.TestResponse
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun TestingBatchComponentImpl.onSaveTest(
    request: CreateBatchTestRequest,
    model: TestingBatchComponent.Model,
) {

    val duplicated = diagnosticRepository.deviceDuplicated(
        data.batchId,
        request.deviceTest.deviceId
    )
    // A duplicate never reaches createDeviceBatchTest; the connect-device screen is opened with
    // the batch uuid and replaces the whole navigation stack.
    if (duplicated) {
        data = data.copy(
            deviceDuplicated = true
        )
        output.invoke(TestingBatchComponent.Output.IsTesting(false))
        navigation.navigate { listOf(TestingBatchComponent.Screen.ConnectDevice(data.uuid)) }
    } else {
        val res = diagnosticRepository.createDeviceBatchTest(request)

        when (res) {
            is DeviceBatchTestResult.Error -> {
                data = data.copy(
                    isTesting = false
                )
                data = data.copy(
                    savingTest = false
                )
                output.invoke(TestingBatchComponent.Output.IsTesting(false))
                // The message falls back to an empty string when the error carries no data or no
                // message.
                output.invoke(
                    TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = res.data?.message ?: ""
                    )
                )
            }

            is DeviceBatchTestResult.Success -> {
                // Diagnostic credits are used only for a manual test response, and only when the
                // GSM diagnostic credit is not in use.
                if (res.deviceTest.results is TestResponse.ManualTestResponse) {

                    if (!data.useGsmDiagnosticCredit) {
                        this.useDiagnosticCredits()
                    }
                }
                // The saved test goes first, followed by the already stored tests
                val newList = listOf(res.deviceTest) + data.deviceBatchTests.filter { it.id > 0 }
                    .sortedByDescending { it.id }
                // The uuid is read before deviceTestData is replaced with a fresh repository, so
                // the later SelectDevice navigation still gets the tested device's uuid.
                val uuid = data.deviceTestData.uuid
                data = data.copy(
                    isTesting = false,
                    deviceBatchTests = newList,
                    testButtonEnabled = true,
                    runObdTest = true,
                    connectingDevice = true,
                    deviceTestData = DeviceTestDataRepository(),
                    externalDiagnosticTestsData = DeviceExternalDiagnosticsInfo.IOS(),
                    manualTestsInfoData = DeviceManualDiagnosticsInfo.IOS(),
                    androidDeviceTestData = AndroidDeviceTestDataRepository(),
                    androidExternalDiagnosticTestsData = DeviceExternalDiagnosticsInfo.Android(),
                    androidManualTestsInfoData = DeviceManualDiagnosticsInfo.Android(),
                    totalRows = data.totalRows + 1,
                    testProgress = 0,
                    hasTestResult = false,
                    testResult = null,
                    manualTestsDone = false,
                    showManualTest = false,
                    testComment = "",
                    gradingCompleted = false,
                    deviceGrade = null // the next device is graded afresh
                )

                // NonCancellable ensures the batch counter and summary are still updated if the
                // caller is cancelled once the server has accepted the test.
                withContext(NonCancellable) {
                    updateDeviceTestState(resultTest = res)
                }
                OnSaveTestResultJob(this, res).run() // the label, when the batch prints after each diagnostic

                val isAndroid = data.isAndroid
                this.checkDeviceFactoryReset(isAndroid)
                stopDeviceTestJobs()
                // This flag is cleared only after the factory-reset check and the job stop have
                // returned.
                data = data.copy(
                    checkingFactoryReset = false
                )
                // This compares purchased slots with the tests now listed: with 5 purchased and 4
                // listed, another device is selected; with 5 listed, the report tab opens.
                if (data.batch.purchasedNumber > newList.size) {
                    data = data.copy(
                        isTesting = false,
                        deviceTest = DeviceBatchTest(),
                        deviceBatchTests = newList,
                        currentTestBasicInfoPresentation = BasicInfoPresentation(),
                        currentTestStatusInfoPresentation = DeviceStatusInfoPresentation(),
                        testProgress = 0,
                        completedTests = 0,
                        showResultDialog = false,
                        savingTest = false
                    )
                    navigation.navigate { listOf(TestingBatchComponent.Screen.SelectDevice(uuid)) }


                } else {

                    data = data.copy(
                        savingTest = false
                    )

                    model.changeDiagnosticTab(DiagnosticTab.TESTING_REPORT)
                }
                output.invoke(TestingBatchComponent.Output.IsTesting(false))
            }
        }
    }
}

// The batch counts the saved test and the summary tabs include it.
private fun TestingBatchComponentImpl.updateDeviceTestState(resultTest: DeviceBatchTestResult.Success) {
    data = data.copy(
        batch = data.batch.copy(testedNumber = data.batch.testedNumber + 1),
        summaryBatchTest = data.summaryBatchTest + resultTest.deviceTest,
    )
}
