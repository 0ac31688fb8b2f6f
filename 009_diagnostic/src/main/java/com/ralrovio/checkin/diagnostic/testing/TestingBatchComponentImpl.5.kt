package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import com.ralrovio.checkin.presentation.device.DeviceTest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestsResult
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation

internal class TestingBatchComponentImpl(
    componentContext: ComponentContext,
    dependencies: TestingBatchComponent.Dependencies,
) : TestingBatchComponent, ComponentContext by componentContext,
    TestingBatchComponent.Dependencies by dependencies {

    /**
     * Reads only androidDeviceTestData, never the skeleton, with the stored manual results and the
     * external results passed in.
     */
    private fun setAutomaticExternalDataAndroid(externalDiagnosticTestsInfo: DeviceExternalDiagnosticsInfo.Android) {
      val testData = data.androidDeviceTestData
      val manualTestsInfo = data.androidManualTestsInfoData
      // The capabilities are cast to DeviceCapabilitiesInfo, and any other runtime type throws
      // ClassCastException here.
      val deviceInfo =
          androidDataPresentation.basicInfoToPresentation(
              testData.deviceBasicInfo,
              testData.deviceCapabilitiesInfo as DeviceCapabilitiesInfo
          )
      val deviceStatus =
          androidDataPresentation.deviceStatusToPresentation(
              testData.deviceStatusInfo,
              testData.deviceCapabilitiesInfo,
          )

      // Starts from the current testComment so it survives when the batch holds no entry for this
      // device.
      var comment: String? = data.testComment
      // Automatic paths always send an empty grading.
      val test =
          DeviceBatchTest(
              batchId = this@TestingBatchComponentImpl.data.batchId,
              storeId = this@TestingBatchComponentImpl.data.storeId,
              imei = deviceInfo.imei,
              manufacturer = deviceInfo.brand,
              model = deviceInfo.modelName,
              hasDeviceIssue = deviceHasIssuesAndroid(
                testData,
                externalDiagnosticTestsInfo,
                manualTestsInfo
              ),
              grading = "",
              carrierLockStatus = deviceInfo.carrierLockStatus,
          )
      // Reuse the comment already stored for this device in the batch
      this@TestingBatchComponentImpl.data.deviceBatchTests.forEach {
          // No loop exits early, so each match overwrites comment and the last batch entry with
          // this IMEI wins. With no match, the earlier data.testComment stays.
          if (testData.deviceBasicInfo.imei == it.deviceId) {
              comment = it.comments
          }
      }

      // copy replaces only these four fields, and every other field of data keeps its value.
      this@TestingBatchComponentImpl.data =
          this@TestingBatchComponentImpl.data.copy(
              deviceTest = test,
              deviceBasicInfo = deviceInfo,
              deviceStatusInfo = deviceStatus,
              testComment = comment
          )
    }

    /**
     * isSkeleton picks skeleton or full iOS test data. External results always come from
     * data.externalDiagnosticTestsData.
     */
    private fun setAutomaticManualData(manualTestsInfo: DeviceManualDiagnosticsInfo.IOS, isSkeleton: Boolean = false) {
        val testData =
            if(isSkeleton) data.deviceTestSkeletonData
            else data.deviceTestData
        val externalDiagnosticTestsInfo = data.externalDiagnosticTestsData
        val deviceInfo =
            deviceDataPresentation.basicInfoToPresentation(
                testData.deviceBasicInfo,
                testData.deviceCapabilitiesInfo
            )
        val deviceStatus =
            deviceDataPresentation.deviceStatusToPresentation(
                testData.deviceStatusInfo,
                testData.deviceCapabilitiesInfo,
            )

        var comment: String? = data.testComment

        val test =
            DeviceBatchTest(
                batchId = this@TestingBatchComponentImpl.data.batchId,
                storeId = this@TestingBatchComponentImpl.data.storeId,
                imei = deviceInfo.imei,
                manufacturer = deviceInfo.brand,
                model = deviceInfo.modelName,
                hasDeviceIssue = deviceHasIssues(
                    testData,
                    externalDiagnosticTestsInfo,
                    manualTestsInfo
                ),
                grading = "",
                carrierLockStatus = deviceInfo.carrierLockStatus,
            )
        // Reuse the comment already stored for this device in the batch
        this@TestingBatchComponentImpl.data.deviceBatchTests.forEach {
            // Each match overwrites comment, so the last matching batch entry wins. With no match,
            // data.testComment is kept.
            if (testData.deviceBasicInfo.imei == it.deviceId) {
                comment = it.comments
            }
        }

        this@TestingBatchComponentImpl.data =
            this@TestingBatchComponentImpl.data.copy(
                deviceTest = test,
                deviceBasicInfo = deviceInfo,
                deviceStatusInfo = deviceStatus,
                testComment = comment
            )
    }

    /**
     * isSkeleton picks skeleton or full Android test data. External results always come from
     * androidExternalDiagnosticTestsData.
     */
    private fun setAutomaticManualDataAndroid(manualTestsInfo: DeviceManualDiagnosticsInfo.Android, isSkeleton: Boolean = false) {
        val testData =
            if (isSkeleton) {
                data.androidDeviceTestSkeletonData
            } else {
                data.androidDeviceTestData
            }
        val externalDiagnosticTestsInfo =
            data.androidExternalDiagnosticTestsData

        // The capabilities are cast to DeviceCapabilitiesInfo, and any other runtime type throws
        // ClassCastException here.
        val deviceInfo =
            androidDataPresentation.basicInfoToPresentation(
                testData.deviceBasicInfo,
                testData.deviceCapabilitiesInfo as DeviceCapabilitiesInfo
            )
        val deviceStatus =
            androidDataPresentation.deviceStatusToPresentation(
                testData.deviceStatusInfo,
                testData.deviceCapabilitiesInfo,
            )

        var comment: String? = data.testComment
        val test =
            DeviceBatchTest(
                batchId = this@TestingBatchComponentImpl.data.batchId,
                storeId = this@TestingBatchComponentImpl.data.storeId,
                imei = deviceInfo.imei,
                manufacturer = deviceInfo.brand,
                model = deviceInfo.modelName,
                hasDeviceIssue = deviceHasIssuesAndroid(
                  testData,
                  externalDiagnosticTestsInfo,
                  manualTestsInfo
                ),
                grading = "",
                carrierLockStatus = deviceInfo.carrierLockStatus,
            )
        // Reuse the comment already stored for this device in the batch
        this@TestingBatchComponentImpl.data.deviceBatchTests.forEach {
            // Each match overwrites comment, so the last matching batch entry wins. With no match,
            // data.testComment is kept.
            if (testData.deviceBasicInfo.imei == it.deviceId) {
                comment = it.comments
            }
        }

        this@TestingBatchComponentImpl.data =
            this@TestingBatchComponentImpl.data.copy(
                deviceTest = test,
                deviceBasicInfo = deviceInfo,
                deviceStatusInfo = deviceStatus,
                testComment = comment
            )
    }

    private fun setManualTestData(testData: DeviceTest.DeviceManualTest) {
        // The first three presentation fields stay null because hand entry supplies only model and
        // color here.
        val deviceInfo =
            BasicInfoPresentation(
                null,
                null,
                null,
                testData.deviceModel,
                testData.deviceColor,
            )
        val deviceStatus =
            DeviceStatusInfoPresentation()

        // Manually entered devices are always flagged as having an issue, carrier lock is shown as
        // "-", and a missing grade is sent as "".
        val test =
            DeviceBatchTest(
                batchId = this@TestingBatchComponentImpl.data.batchId,
                storeId = this@TestingBatchComponentImpl.data.storeId,
                imei = testData.deviceImei,
                manufacturer = testData.deviceManufacturer,
                model = testData.deviceModel,
                hasDeviceIssue = true,
                grading = this@TestingBatchComponentImpl.data.deviceGrade?.grade ?: "",
                carrierLockStatus = "-",
            )
        // Unlike the automatic paths, testComment is left as it is.
        this@TestingBatchComponentImpl.data =
            this@TestingBatchComponentImpl.data.copy(
                deviceTest = test,
                deviceBasicInfo = deviceInfo,
                deviceStatusInfo = deviceStatus
            )
    }

    private fun setSummaryTab() {
        resumePauseLaunch {
            when (val result = diagnosticRepository.findBatchTestsById(data.batch.id)) {
                is DeviceBatchTestsResult.Success -> {
                    data =
                        data.copy(
                            deviceBatchTestsSummary = result.deviceBatchTests
                        )

                    // These run only after deviceBatchTestsSummary holds the fetched batch tests,
                    // and in this fixed order.
                    summaryDeviceModel()
                    summaryDeviceGrading()
                    summaryDeviceTesting()
                    summaryDeviceLock()
                    summaryDeviceIssue()
                    data = data.copy(
                        openedTab = DiagnosticTab.SUMMARY,
                        loadingSummaryTab = false
                    )
                }

                is DeviceBatchTestsResult.Error -> {
                    // A null error payload still emits the error, with an empty message.
                    output(
                        TestingBatchComponent.Output.Error(
                            errorTtitle = MR.strings.unexpected_error.localized(),
                            errorMessage = result.data?.message ?: "",
                        )
                    )
                    // The error branch still opens the summary tab and clears loadingSummaryTab,
                    // so both outcomes end the loading state.
                    data = data.copy(
                        openedTab = DiagnosticTab.SUMMARY,
                        loadingSummaryTab = false
                    )
                }
            }
        }
    }
}
