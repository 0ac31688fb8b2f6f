package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestsResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesResult

private class TestingBatchComponentImpl(
    componentContext: ComponentContext,
    dependencies: TestingBatchComponent.Dependencies
) : TestingBatchComponent,
    ComponentContext by componentContext,
    TestingBatchComponent.Dependencies by dependencies {

    val state: MutableValue<TestingBatchComponent.State>

    // Loads the grade options for the store, then the device models of the batch, for the filters.
    private fun setFilters(batchId: String, storeId: Int) {
        resumePauseLaunch {
            when (val gradesResult = diagnosticRepository.findDeviceGrades(DeviceGradesRequest(storeId, 50, 0))) {
                is DeviceGradesResult.Success -> {
                    data = data.copy(gradingFilterList = gradesResult.deviceGrades.map { it.grade })
                }
                is DeviceGradesResult.Error -> {
                    // On error the list is left unchanged, and a null error payload gives an empty
                    // detail message.
                    output(
                        TestingBatchComponent.Output.Error(
                            MR.strings.unexpected_error.localized(),
                            gradesResult.data?.message ?: ""
                        )
                    )
                }
            }
            // Runs after the grade lookup whatever its result, so a failed grade lookup still
            // leaves the model filter to be filled. The current lock, model and grade filter
            // states are passed as they are.
            when (
                val deviceModels = diagnosticRepository.findBatchTests(
                    "",
                    batchId,
                    50,
                    0,
                    data.lockStatusState,
                    data.deviceModelFilterState,
                    data.gradingFilterState
                )
            ) {
                is DeviceBatchTestsResult.Success -> {
                    // Grouping and keeping only the keys gives each model once, in order of first
                    // appearance: tests for A, B, A give [A, B].
                    val deviceModelsGroup = deviceModels.deviceBatchTests.groupBy { it.deviceModel }
                    data = data.copy(deviceModelFilterList = deviceModelsGroup.map { it.key })
                }
                is DeviceBatchTestsResult.Error -> {
                    output(
                        TestingBatchComponent.Output.Error(
                            MR.strings.unexpected_error.localized(),
                            deviceModels.data?.message ?: ""
                        )
                    )
                }
            }
        }
    }

    private fun setTotalDeviceGrades() {
        resumePauseLaunch {
            when (val result = diagnosticRepository.findDeviceGrades(DeviceGradesRequest(data.storeId, 50, 0))) {
                is DeviceGradesResult.Success -> {
                    // Counts only the grades returned by this one request, not a server-side
                    // total.
                    data = data.copy(totalDeviceGrades = result.deviceGrades.size)
                }
                is DeviceGradesResult.Error -> {
                    output(
                        TestingBatchComponent.Output.Error(
                            MR.strings.unexpected_error.localized(),
                            result.data?.message ?: ""
                        )
                    )
                }
            }
        }
    }

    fun stopDeviceTestJobs() {
        testWatcherData = testWatcherData.copy(false, true, false, true, false, true, true)
        data.testComponent?.model?.onStopJobs()
        data.androidTestComponent?.model?.onStopJobs()
        testWatcherData = testWatcherData.copy(isStoppingJobs = false)
    }

    suspend fun checkDeviceFactoryReset(isAndroid: Boolean) {
        // Only the component for the given platform is asked. If it is null, nothing happens.
        if (isAndroid) {
            data.androidTestComponent?.model?.onCheckEraseDeviceWhenSave()
        } else {
            data.testComponent?.model?.onCheckEraseDeviceWhenSave()
        }
    }
}
