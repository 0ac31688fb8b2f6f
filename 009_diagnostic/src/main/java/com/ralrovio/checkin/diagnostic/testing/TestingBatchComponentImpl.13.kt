package com.ralrovio.checkin.diagnostic.testing

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidComponent
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch

/**
 * Reviewing, batch date validation, and per-batch device automation settings for a testing batch.
 */
internal class TestingBatchComponentImpl(
    componentContext: ComponentContext,
    override val model: TestingBatchComponent.Model,
) : TestingBatchComponent,
    ComponentContext by componentContext,
    TestingBatchComponent.Dependencies {

    private fun onCheckInReviewAndroidFinish(output: CheckInReviewAndroidComponent.Output.Finish) {
        resumePauseLaunch {
            if (allowTest()) {
                testWatcherData = testWatcherData.copy(
                    isCheckOut = false,
                    isCheckIn = true,
                    needToCheckOtherWatchers = true,
                    isTesting = false,
                    isFinished = false,
                )
                // Duplicate detection uses IMEI when the batch requires it, otherwise serial
                // number. A missing value is passed as an empty string.
                when(data.checkImeiDuplicated) {
                    true -> checkImeiDuplicatedAndroid(
                        imei = output.checkInTest.deviceBasicInfo.imei ?: "",
                        isSkeleton = false,
                        testData = output.checkInTest,
                    )
                    else -> checkSerialNumberDuplicatedAndroid(
                        serialNumber = output.checkInTest.deviceBasicInfo.serialNumber ?: "",
                        isSkeleton = false,
                        testData = output.checkInTest,
                    )
                }
            } else {
                // Testing is not allowed yet: keep the reviewed test's uuid for later
                data = data.copy(
                    checkInReviewUuid = output.checkInTest.uuid,
                )
            }
        }
    }

    /**
     * Only a purchase date later than the arrival date is invalid. A missing date is never
     * rejected.
     */
    internal fun validBatchDates(deviceBatch: DeviceBatch): Boolean {
        return if (deviceBatch.arrivalDate != null && deviceBatch.purchaseDate != null &&
            deviceBatch.purchaseDate!! > deviceBatch.arrivalDate!!) {
            false
        } else {
            true
        }
    }

    internal fun refreshDeviceAutomations() {
        val deviceAutomations = utilRepository.deviceSettings
        // With no entry for this batch, the three automation flags become null while the full list
        // is still kept.
        val deviceAutomationsForBatch = deviceAutomations.find { it.batchId == data.batchId }

        data = data.copy(
            activateWhenConnect = deviceAutomationsForBatch?.activateWhenConnect,
            factoryResetAfterDiagnostic = deviceAutomationsForBatch?.factoryResetAfterDiagnostic,
            printAfterDiagnostic = deviceAutomationsForBatch?.printAfterDiagnostic,
            allDeviceAutomations = deviceAutomations,
            automationsForBatch = deviceAutomationsForBatch,
        )
    }

    /**
     * Edits a copy of the list, then writes the whole list back to the repository.
     */
    internal fun saveDeviceAutomationsForBatch(deviceAutomations: DeviceAutomations) {
        val newDeviceAutomations = ArrayList<DeviceAutomations>()
        newDeviceAutomations.addAll(data.allDeviceAutomations)

        // An entry with a batchId replaces the matching entry in place, keeping list order. One
        // without is appended and bound to the current batch.
        if(deviceAutomations.batchId != null) {
            val existingDeviceAutomationsForBatch = data.allDeviceAutomations.find { it.batchId == deviceAutomations.batchId }
            val indexOfExistingDeviceAutomationsForBatch = data.allDeviceAutomations.indexOf(existingDeviceAutomationsForBatch)
            newDeviceAutomations[indexOfExistingDeviceAutomationsForBatch] = deviceAutomations
        } else {
            deviceAutomations
                .copy(batchId = data.batchId)
                .let { newDeviceAutomations.add(it) }
        }

        utilRepository.deviceSettings = newDeviceAutomations

        data = data.copy(
            openConfiguration = true,
        )
    }
}
