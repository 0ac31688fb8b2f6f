package com.ralrovio.checkin.dashboard

import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.server.model.device.CheckInTestResult
import com.ralrovio.checkin.server.model.device.CreateDeviceTestRequest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FileStatus
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import com.ralrovio.checkin.server.model.device.NewDeviceTest
import com.ralrovio.coroutines.throwIfCancellation
import com.ralrovio.downloader.FileDownloader
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.TestResponse
import com.joinadcentral.retry.Backoff
import com.joinadcentral.retry.Retry
import java.io.File
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal class DashboardComponentImpl(
    componentContext: ComponentContext,
    dependencies: DashboardComponent.Dependencies,
    private val state: MutableValue<DashboardComponent.State>,
    private val rawDataDirectory: File,
) : DashboardComponent,
    ComponentContext by componentContext,
    DashboardComponent.Dependencies by dependencies {

    /**
     * Does nothing if the batch component or its model is absent.
     */
    private fun stopDiagnosticTestJobs() {
        data
            .testBatchComponent
            ?.model
            ?.onStopTestingBatchTestJobs()
    }

    private fun stopCheckInTestJobs() {
        data.testCheckInComponent?.model?.onStopCheckInTestJobs()
    }

    private suspend fun testDevice(udid: String) {
        val runDeviceTestResult = deviceDataRepository.runTest(udid = udid)
        // A null model name or OS version throws here, before any check-in test is created.
        CreateDeviceTestRequest(
            deviceTest = NewDeviceTest(
                storeId = data.store.verifiedId(),
                udid = udid,
                deviceHardwareType = DeviceTypes.IPHONE.value,
                make = "Apple",
                model = runDeviceTestResult.basicInfo.modelName!!,
                version = runDeviceTestResult.basicInfo.osVersion!!.toString(),
                powerCord = null,
                rawTestResult = TestResponse.RunTestResponse(
                    udid = udid,
                    basicInfo = runDeviceTestResult.basicInfo,
                    deviceStatusInfo = runDeviceTestResult.deviceStatusInfo,
                    capabilitiesInfo = runDeviceTestResult.capabilitiesInfo,
                    accountLocksInfo = runDeviceTestResult.accountLocksInfo,
                    batteryStatusInfo = runDeviceTestResult.batteryStatusInfo,
                    partsVerificationInfo = runDeviceTestResult.partsVerificationInfo,
                    deviceOptionsInfo = runDeviceTestResult.deviceOptionsInfo,
                    internalDiagnosticTestsInfo = runDeviceTestResult.internalDiagnosticTestsInfo,
                    externalDiagnosticsInfo = DeviceExternalDiagnosticsInfo.IOS(),
                    manualDiagnosticsInfo = DeviceManualDiagnosticsInfo.IOS(),
                ),
            ),
        ).run {
            checkInRepository
                .createCheckInTest(this)
                .run {
                    // On error nothing is uploaded, so the raw files stay in rawDataDirectory
                    // until a later successful test.
                    when (this) {
                        is CheckInTestResult.Error -> return
                        is CheckInTestResult.Success -> saveRawData(deviceTestId = deviceTest.id)
                    }
                }
        }
    }

    /**
     * If the directory is missing or unreadable, listFiles returns null and nothing happens.
     */
    private suspend fun saveRawData(deviceTestId: Int) {
        (rawDataDirectory.listFiles()?.map { file ->
            val sizeInMb = FileDownloader.getFileSize(file.absolutePath)
            LocalDeviceCheckInFile(
                filePath = file.absolutePath,
                // Files of 3 MB or more are marked as failed.
                status = if (sizeInMb < 3.0) FileStatus.UPLOADED else FileStatus.ERROR,
                name = file.name,
            )
        } ?: emptyList())
            .takeUnless { it.isEmpty() }
            ?.forEach { file ->
                val fileContent = FileDownloader.getFileContent(filePath = file.filePath)
                try {
                    // Null or empty content skips the upload, but the file is still deleted below.
                    fileContent
                        ?.takeIf { it.isNotEmpty() }
                        ?.run {
                            // Every exception is retried. Waits start at 30 seconds and are capped
                            // at 30 minutes, so one file can hold up the loop for a long time.
                            Retry.retryOnException(
                                initialDelay = 30.seconds,
                                maxDelay = 30.minutes,
                                backoff = Backoff.EXPONENTIAL, // Exponential backoff strategy.
                                shouldRetry = { _, _ -> true }, // Decides if the operation should be retried.
                            ) {
                                checkInRepository.saveRawTest(rawTest = fileContent, fileName = file.name, testId = deviceTestId)
                            }
                        }
                } catch (e: Exception) {
                    // Cancellation is rethrown so the loop stops with its scope. Any other failure
                    // is only logged, and the next file is still tried.
                    e.throwIfCancellation()
                    logger.w(e)
                } finally {
                    // The file is deleted whether the upload succeeded, failed or was skipped, so
                    // no file is ever sent again by a later call.
                    File(file.filePath).delete()
                }
            }
    }

    /**
     * Emits the store on every state change. Equal stores in a row are dropped, and the observer
     * is cancelled when collection ends.
     */
    fun storeFlow(): Flow<Store> = callbackFlow {
        val observer = state.observe { state ->
            trySend(state.store)
        }
        awaitClose { observer.cancel() }
    }.distinctUntilChanged()

}
