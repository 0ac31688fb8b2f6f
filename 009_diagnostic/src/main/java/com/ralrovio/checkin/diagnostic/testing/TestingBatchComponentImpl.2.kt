package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.diagnostic.DeviceGroupSummary
import com.ralrovio.checkin.model.diagnostic.DeviceModelSummary
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestsResult
import com.ralrovio.iosdevicetester.TestResponse

internal class TestingBatchComponentImpl(
) : TestingBatchComponent,
    ComponentContext,
    TestingBatchComponent.Dependencies {

    override val state = MutableValue(TestingBatchComponent.State())

    fun fetchBatchTestsData(
        batchId: String,
        setFirstRow: Boolean = false,
    ) {
        resumePauseLaunch {
            when (val res = diagnosticRepository.findBatchTests(
                query = data.query,
                batchId = batchId,
                limit = data.batchTestsLimit,
                offset = data.batchTestsOffset,
                lockStatus = data.lockStatusState,
                deviceModel = data.deviceModelFilterState,
                deviceGrading = data.gradingFilterState
            )) {
                is DeviceBatchTestsResult.Error -> output(
                    TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        description = res.data?.message ?: ""
                    )
                )

                is DeviceBatchTestsResult.Success -> {
                    if (res.deviceBatchTests.isNotEmpty()) {
                        // Merge and offset advance happen only when at least one returned item is
                        // not already held; a page made only of held items changes neither the
                        // list nor the offset.
                        if (!data.deviceBatchTests.containsAll(res.deviceBatchTests)) {
                            val items = data.deviceBatchTests + res.deviceBatchTests
                            val itemsWithIssues = items.filter { it.deviceHasIssues == true }
                            val itemsFilter = when {
                            data.issueFilter.isNotEmpty() -> {
                                // "true" keeps rows whose deviceHasIssues is true; any other
                                // non-empty value keeps every remaining row, including those where
                                // it is null.
                                when (data.issueFilter) {
                                    "true" -> itemsWithIssues
                                    else -> (items - itemsWithIssues.toSet())
                                }
                            }
                            else -> items
                        }
                            data = data.copy(
                                deviceBatchTests = itemsFilter
                                    .sortedByDescending { it.hashCode() },
                                totalBatchTestsAmount = res.totalRows,
                                isSearching = false,
                                batchTestsOffset = data.batchTestsOffset + res.deviceBatchTests.size
                            )

                            // Sections are only expanded here, never collapsed, and only when the
                            // filtered list has rows.
                            if (itemsFilter.isNotEmpty()) {
                                data = data.copy(
                                    expandTestingInformation = true,
                                    expandDeviceSpecInformation = true,
                                    expandWidthTesting = true,
                                )
                            }
                        }
                        if (setFirstRow) {
                            // Index 0 is valid because the page was checked non-empty. It takes
                            // the first row of this page, not of the merged list, and runs even
                            // when the merge was skipped.
                            res.deviceBatchTests[0].let { testing ->
                                data = data.copy(
                                    imeiHistory = testing.imeiHistory,
                                    imeiStatus = testing.imeiStatus
                                )
                                when (val testResult = testing.results) {
                                    is TestResponse.RunTestResponse -> {
                                        onSetAutomaticTestData(testResult)
                                    }

                                    is TestResponse.ManualTestResponse -> {
                                        onSetManualTestData(testResult)
                                    }

                                    is TestResponse.RunTestAndroidResponse -> {
                                        onSetAutomaticTestAndroidData(testResult)
                                    }
                                }
                            }
                        }
                    } else {
                        // No further batch tests were returned
                        data = data.copy(
                            isSearching = false,
                            canLoadMoreBatchTests = false
                        )
                    }
                } 
            }
        }
    }

    private fun summaryDeviceModel() {
        // groupBy keeps first-seen order, and the brand is taken from the first device of each
        // model group.
        val batchDevicesModel = data.summaryBatchTest
            .groupBy { it.deviceModel }
            .map { map ->
                DeviceModelSummary(
                    deviceModel = map.key,
                    deviceBrand = map.value.first().deviceManufacturer,
                    amount = map.value.count()
                )
            }
        data = data.copy(
            devicesModel = batchDevicesModel
        )
    }

    private fun summaryDeviceGrading() {
        val batchDevicesGrading = data.summaryBatchTest
            .groupBy { it.deviceGrading }
            .map { map ->
                DeviceGroupSummary(
                    summary = map.key,
                    amount = map.value.count()
                )
            }
        data = data.copy(
            devicesGrading = batchDevicesGrading
        )
    }

    private fun summaryDeviceTesting() {
        val batchDevicesAutomaticTesting = data.summaryBatchTest
            .count { it.results is TestResponse.RunTestResponse || it.results is TestResponse.RunTestAndroidResponse }

        // Manual is the remainder, so every non-automatic result counts as manual. Example: 10
        // devices with 7 automatic gives 3 manual.
        val batchDevicesManualTesting = data.summaryBatchTest.count() - batchDevicesAutomaticTesting

        val batchDevicesTesting = listOf(
            DeviceGroupSummary(
                summary = MR.strings.diagnostic_testing_automatic.localized(),
                amount = batchDevicesAutomaticTesting
            ),
            DeviceGroupSummary(
                summary = MR.strings.diagnostic_testing_manual.localized(),
                amount = batchDevicesManualTesting
            )
        )
        data = data.copy(
            devicesTesting = batchDevicesTesting
        )
    }

}
