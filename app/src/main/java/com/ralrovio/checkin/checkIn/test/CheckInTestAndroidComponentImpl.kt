/*
 * Runs the Android device check-in test screen. It keeps test state in Decompose MutableValue
 * holders and starts background jobs that stream input events, logcat-driven external diagnostics
 * and battery readings from deviceDataRepository, then builds a model from this component. The
 * input-event and logcat streams both write the public external diagnostics value and its stored
 * copy, so the two carry the same PASS marks and totals. getTest takes a snapshot of the
 * repository as a DeviceTest.Android. saveRawData uploads and then deletes files in the
 * android-logs user-data folder, and stopJobs cancels the jobs held in the current state's
 * testingJobs list.
 */
package com.ralrovio.checkin.checkIn.test

import ca.gosyer.appdirs.AppDirs
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.getValue
import com.arkivanov.decompose.value.setValue
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.base.compose.imageFromResource
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.uiControls.generateQRCode
import com.ralrovio.checkin.device.toAndroidDataRepository
import com.ralrovio.checkin.device.toGraphModel
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.CheckInDeviceLogsRequest
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceStatusMode
import com.ralrovio.checkin.server.model.device.FileStatus
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import com.ralrovio.coroutines.throwIfCancellation
import com.ralrovio.downloader.FileDownloader
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.ManualTest
import kotlin.jvm.internal.Ref
import java.io.File
import java.util.Base64
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Component for one device check-in, delegating ComponentContext and Dependencies to the objects
 * passed in. leadId is handed only to the model. isDiagnostics is copied into testData once the
 * resume block runs, and it defaults to false.
 */
internal class CheckInTestAndroidComponentImpl(
    context: ComponentContext,
    dependencies: CheckInTestAndroidComponent.Dependencies,
    deviceCheckIn: DeviceCheckIn,
    checkInTestData: AndroidDeviceTestDataRepository,
    store: Store,
    leadId: Int? = null,
    isDiagnostics: Boolean = false,
) : CheckInTestAndroidComponent, ComponentContext by context, CheckInTestAndroidComponent.Dependencies by dependencies {

    /**
     * Starts as DeviceTesting. batteryUpdater keeps polling only while the state equals this
     * value, and the init jobs are stored in its testingJobs list.
     */
    internal val state = MutableValue<CheckInTestAndroidComponent.State>(CheckInTestAndroidComponent.State.DeviceTesting)
    internal val test = MutableValue(CheckInTestAndroidComponent.Test())
    internal val externalDiagnosticsState = MutableValue(DeviceExternalDiagnosticsInfo())
    internal val batteryUpdaterInfoState = MutableValue(DeviceBatteryStatusInfo())
    internal val manualTestsInfoState = MutableValue(DeviceManualDiagnosticsInfo())
    /**
     * A plain mutable object, not held in a MutableValue. updateManualTestByResult edits its field
     * in place and then republishes it through manualTestsInfo, and getTest puts this same
     * instance into the test it returns.
     */
    internal val manualTestsInfoData = DeviceManualDiagnosticsInfo()
    internal val qrCodeState = MutableValue(imageFromResource("images/qr.png"))
    /**
     * Private holder for the stored external diagnostics copy. getEvents and
     * getExternalDiagnosticTest update it together with externalDiagnosticTest, so both end up
     * with matching fields.
     */
    private val externalDiagnosticTestsInfoState = MutableValue(DeviceExternalDiagnosticsInfo())
    internal var phoneNumber: String = ""
    internal var manualTestsPlaying: MutableList<ManualTest> = mutableListOf()

    /**
     * These properties read and write the holders above through Decompose's getValue and setValue,
     * so each assignment replaces the held value rather than mutating it.
     */
    internal var data by state
    internal var testData by test
    internal var externalDiagnosticTest by externalDiagnosticsState
    internal var externalDiagnosticTestsInfoData by externalDiagnosticTestsInfoState
    private var batteryUpdaterInfo by batteryUpdaterInfoState
    internal var manualTestsInfo by manualTestsInfoState
    private var qrCode by qrCodeState

    init {
        // The block first copies the phone number and the constructor's check-in and diagnostics
        // flag into testData, and then suspends while collecting connected-device lists. A new
        // BooleanRef is created each time the block starts, so the collector's flag begins fresh.
        resumePauseLaunch {
            phoneNumber = store.phoneNumber
            testData = testData.copy(checkIn = deviceCheckIn, isDiagnostics = isDiagnostics)
            // Wait until device is detected
            AndroidDeviceTester.connectedDevices.collect(
                UsbDeviceCollector(Ref.BooleanRef(), this@CheckInTestAndroidComponentImpl, checkInTestData)
            )
        }

        // The three jobs are kept in data.testingJobs so that stopJobs can cancel them. Each runs
        // one stream independently: external diagnostics, input events and battery.
        data.testingJobs.add(
            createDestroyLaunch {
                startExternalDiagnostics(checkInTestData)
            }
        )

        data.testingJobs.add(
            createDestroyLaunch {
                startInputEventsUpdater(checkInTestData)
            }
        )
        data.testingJobs.add(
            createDestroyLaunch {
                startBatteryUpdater(checkInTestData.uuid)
            }
        )

        // Sent once during construction, after all three jobs have been registered.
        output(CheckInTestAndroidComponent.Output.IsTesting(true))
    }

    /**
     * Kotlin runs initializers and init blocks in textual order, so model is assigned only after
     * the init block above has launched its jobs. Code in that block must not read model.
     */
    override val model: CheckInTestAndroidComponent.Model =
        CheckInTestAndroidComponentImplModel(this, checkInTestData, store, deviceCheckIn, leadId)

    /**
     * Builds a snapshot from the repository's current values and also refreshes testData
     * capabilities, the QR image, the manual test totals and the battery view as side effects.
     * Totals for internal and manual tests come from deviceDataPresentation using the device
     * capabilities.
     */
    internal fun getTest(dataRepository: AndroidDeviceTestDataRepository): DeviceTest.Android {
        val deviceBasicInfo = dataRepository.deviceBasicInfo
        val deviceInfo = dataRepository.deviceStatusInfo
        val batteryInfo = dataRepository.deviceBatteryStatusInfo
        val accountLock = dataRepository.deviceAccountLocksInfo
        // Set internal received tests data
        val deviceInternalDiagnostics = deviceDataPresentation.internalDiagnosticTestsToPresentation(
            dataRepository.deviceInternalDiagnosticInfo,
            dataRepository.deviceCapabilitiesInfo
        )

        // Convert manual tests data
        val manualTests = deviceDataPresentation.manualTestsToPresentation(
            manualTestsInfoData.toAndroidDataRepository(),
            dataRepository.deviceCapabilitiesInfo
        )

        // Stored before the result is built, so testData reflects the capabilities of the device
        // just read.
        testData = testData.copy(capabilitiesInfo = dataRepository.deviceCapabilitiesInfo)

        // A QR code is drawn only when the check-in has a non-empty id and the serial is not null
        // or blank. For example, an empty check-in id keeps the placeholder image. If
        // generateQRCode returns null, the previous image stays.
        if (testData.checkIn.id.isNotEmpty() && !deviceBasicInfo.serialNumber.isNullOrBlank()) {
            generateQRCode(deviceBasicInfo.serialNumber)?.let {
                qrCode = it
            }
        }

        // Only the totals are replaced here. The per-test fields keep whatever manualTestsInfoData
        // already holds.
        manualTestsInfo = manualTestsInfoData.copy(
            totalTests = manualTests.totalTest,
            totalSucceededTests = manualTests.totalSuccessTest
        )

        batteryUpdaterInfo = batteryInfo.toGraphModel()

        // The external diagnostics slot is a fresh default DeviceExternalDiagnosticsInfo, not the
        // externalDiagnosticTest state collected by the streams.
        return DeviceTest.Android(
            deviceBasicInfo = deviceBasicInfo.toGraphModel(),
            deviceStatusInfo = deviceInfo.toGraphModel(),
            deviceBatteryStatusInfo = batteryInfo.toGraphModel(),
            deviceAccountLocksInfo = accountLock.toGraphModel(),
            deviceInternalDiagnosticsInfo = dataRepository.deviceInternalDiagnosticInfo.toGraphModel()
                .copy(
                    totalTest = deviceInternalDiagnostics.totalTest,
                    totalSuccessTest = deviceInternalDiagnostics.totalSucceededTest,
                ),
            deviceExternalDiagnosticsInfo = DeviceExternalDiagnosticsInfo(),
            deviceManualDiagnosticsInfo = manualTestsInfoData,
            deviceCapabilitiesInfo = dataRepository.deviceCapabilitiesInfo.toGraphModel()
        )
    }

    /**
     * These three wrappers run until their stream ends or the job is cancelled.
     */
    private suspend fun startInputEventsUpdater(checkInTestData: AndroidDeviceTestDataRepository) {
        getEvents(checkInTestData)
    }

    private suspend fun startExternalDiagnostics(checkInTestData: AndroidDeviceTestDataRepository) {
        getExternalDiagnosticTest(checkInTestData)
    }

    private suspend fun startBatteryUpdater(udid: String) {
        batteryUpdater(udid)
    }

    /**
     * Seeds both diagnostics values with presentation totals before the stream starts, so counts
     * show even before any logcat event arrives.
     */
    private suspend fun getExternalDiagnosticTest(dataRepository: AndroidDeviceTestDataRepository) {
        var deviceTestResults = deviceDataPresentation.externalDiagnosticTestsToPresentation(
            externalDiagnosticTestsInfoData.toAndroidDataRepository(),
            dataRepository.deviceCapabilitiesInfo
        )

        externalDiagnosticTestsInfoData = externalDiagnosticTestsInfoData.toAndroidDataRepository()
            .toGraphModel().copy(
                totalTest = deviceTestResults.totalTest,
                totalSuccessTest = deviceTestResults.totalSuccessTest
            )

        externalDiagnosticTest = externalDiagnosticTestsInfoData.toAndroidDataRepository()
            .toGraphModel().copy(
                totalTest = deviceTestResults.totalTest,
                totalSuccessTest = deviceTestResults.totalSuccessTest
            )

        // For each event, the totals are recomputed from the stored copy before the collector
        // receives the event. The counts written here therefore reflect results up to the previous
        // event. A new ObjectRef is made per event, so nothing carries over between events through
        // it.
        deviceDataRepository.watchLogcatEvents(dataRepository.uuid).collect {
            // Get data
            deviceTestResults = deviceDataPresentation.externalDiagnosticTestsToPresentation(
                externalDiagnosticTestsInfoData.toAndroidDataRepository(),
                dataRepository.deviceCapabilitiesInfo
            )

            // Set external diagnostics data
            externalDiagnosticTestsInfoData = externalDiagnosticTestsInfoData.toAndroidDataRepository()
                .toGraphModel().copy(
                    totalTest = deviceTestResults.totalTest,
                    totalSuccessTest = deviceTestResults.totalSuccessTest
                )

            externalDiagnosticTest = externalDiagnosticTestsInfoData.toAndroidDataRepository()
                .toGraphModel().copy(
                    totalTest = deviceTestResults.totalTest,
                    totalSuccessTest = deviceTestResults.totalSuccessTest
                )
            // The report itself: its results merged in, and the helper's factory-reset messages.
            ExternalDiagnosticTestCollector(this, Ref.ObjectRef(), dataRepository).emit(it)
        }
    }

    /**
     * Collects input events and only ever writes PASS. A result other than PASS leaves the field
     * as it was, so this method never downgrades a mark. Each check updates both the public value
     * and the stored copy, keeping them in step.
     */
    private suspend fun getEvents(dataRepository: AndroidDeviceTestDataRepository) {
        deviceDataRepository.watchInputEvents(dataRepository.uuid).collect { testsInfoInput ->

            if (testsInfoInput.touchscreen == ExternalDiagnosticTestResult.PASS) {
                externalDiagnosticTest = externalDiagnosticTest.copy(touchscreen = "PASS")
                externalDiagnosticTestsInfoData = externalDiagnosticTestsInfoData.copy(touchscreen = "PASS")
            }

            if (testsInfoInput.powerButton == ExternalDiagnosticTestResult.PASS) {
                externalDiagnosticTest = externalDiagnosticTest.copy(powerButton =
                "PASS")
                externalDiagnosticTestsInfoData = externalDiagnosticTestsInfoData.copy(powerButton = "PASS")
            }

            if (testsInfoInput.audioJack == ExternalDiagnosticTestResult.PASS) {
                externalDiagnosticTest = externalDiagnosticTest.copy(audioJack = "PASS")
                externalDiagnosticTestsInfoData = externalDiagnosticTestsInfoData.copy(audioJack = "PASS")
            }

            if (testsInfoInput.volumeUp == ExternalDiagnosticTestResult.PASS) {
                externalDiagnosticTest = externalDiagnosticTest.copy(volumeUp = "PASS")
                externalDiagnosticTestsInfoData = externalDiagnosticTestsInfoData.copy(volumeUp = "PASS")
            }

            if (testsInfoInput.volumeDown == ExternalDiagnosticTestResult.PASS) {
                externalDiagnosticTest = externalDiagnosticTest.copy(volumeDown = "PASS")
                externalDiagnosticTestsInfoData = externalDiagnosticTestsInfoData.copy(volumeDown = "PASS")
            }

            if (testsInfoInput.lateralButton == ExternalDiagnosticTestResult.PASS) {
                externalDiagnosticTest = externalDiagnosticTest.copy(lateralButton =
                "PASS")
                externalDiagnosticTestsInfoData = externalDiagnosticTestsInfoData.copy(lateralButton = "PASS")
            }

        }

    }

    /**
     * Turns every one of the nine listed fields that is not PASS into DAMAGED, leaving PASS fields
     * untouched. For example, touchscreen PASS with proximity unset gives touchscreen PASS and
     * proximity DAMAGED. Other fields of the object pass through unchanged.
     */
    internal fun convertExternalHardwareTestsToDamaged(
        externalDiagnosticTestsInfo: com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.Android
    ): com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.Android {
        // Each branch copies the object again, so the input is never mutated.
        var newExternalDiagnosticTestsInfo = externalDiagnosticTestsInfo

        if (newExternalDiagnosticTestsInfo.powerButton != ExternalDiagnosticTestResult.PASS) {
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(
                powerButton = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (newExternalDiagnosticTestsInfo.volumeUp != ExternalDiagnosticTestResult.PASS) {
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(
                volumeUp = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (newExternalDiagnosticTestsInfo.volumeDown != ExternalDiagnosticTestResult.PASS) {
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(
                volumeDown = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (newExternalDiagnosticTestsInfo.touchscreen != ExternalDiagnosticTestResult.PASS) {
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(
                touchscreen = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (newExternalDiagnosticTestsInfo.proximity != ExternalDiagnosticTestResult.PASS) {
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(
                proximity = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (newExternalDiagnosticTestsInfo.audioJack != ExternalDiagnosticTestResult.PASS) {
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(
                audioJack = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (newExternalDiagnosticTestsInfo.faceUnlock != ExternalDiagnosticTestResult.PASS) {
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(
                faceUnlock = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (newExternalDiagnosticTestsInfo.fingerprint != ExternalDiagnosticTestResult.PASS) {
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(
                fingerprint = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (newExternalDiagnosticTestsInfo.lateralButton != ExternalDiagnosticTestResult.PASS) {
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(
                lateralButton = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        return newExternalDiagnosticTestsInfo
    }

    /**
     * Polls the battery every five seconds while the state is DeviceTesting. Once the state
     * changes, the loop ends after its current delay and the job returns.
     */
    private suspend fun batteryUpdater(udid: String) {
        while (data == CheckInTestAndroidComponent.State.DeviceTesting) {
            val deviceBatteryStatusInfo =
                deviceDataRepository.updateBatteryInfo(udid)

            val currentMoment: Instant = Clock.System.now()
            // The clock time is taken in the system default time zone.
            val datetimeInUTC: LocalDateTime = currentMoment.toLocalDateTime(TimeZone.currentSystemDefault())

            // Two-digit zero padding: second 7 becomes "07" and 42 stays "42", so 9:05:07 is shown
            // as "09:05:07" after the localized read_at label.
            val seconds =
                if (datetimeInUTC.second > 9) datetimeInUTC.second.toString() else "0${datetimeInUTC.second}"
            val minutes =
                if (datetimeInUTC.minute > 9) datetimeInUTC.minute.toString() else "0${datetimeInUTC.minute}"
            val hours =
                if (datetimeInUTC.hour > 9) datetimeInUTC.hour.toString() else "0${datetimeInUTC.hour}"
            val lastUpdated =
                "${MR.strings.read_at.localized()} $hours:$minutes:$seconds"

            batteryUpdaterInfo =
                deviceBatteryStatusInfo.copy(lastUpdated = lastUpdated).toGraphModel()

            delay(5000L)
        }
    }

    /**
     * Only a result of exactly 1 marks wireless charging as PASS. Null, 0 or any other number
     * marks it DAMAGED.
     */
    internal fun updateManualTestByResult(result: Int?) {
        if (result == 1) {
            manualTestsInfoData.wirelessCharging = "PASS"
        } else {
            manualTestsInfoData.wirelessCharging = "DAMAGED"
        }

        // Reassigns the same mutated object to the holder, so manualTestsInfo and
        // manualTestsInfoData refer to one instance.
        manualTestsInfo = manualTestsInfoData
    }

    /**
     * Picks the id of the first read-only DEFAULT-mode status whose name, lowercased, is "checked
     * in". For example, a read-only "Checked In" status matches. Otherwise the first status's id
     * is used, and an empty statuses list throws on indexing.
     */
    internal fun getCheckedInStatusOrDefault(): Int {
        val checkInStatus = testData.statuses.find { status ->
            status.readOnly && status.mode == DeviceStatusMode.DEFAULT && status.name.lowercase() == "checked in"
        }?.id

        return checkInStatus ?: testData.statuses[0].id
    }

    internal suspend fun saveRawData(testId: Int) {
        // Every file in this folder is treated as raw log data for the given test.
        val directory = File(AppDirs("AdCentral").getUserDataDir(), "android-logs")
        // listFiles returns null when the folder is missing or unreadable, and orEmpty turns that
        // into an empty list, so the method simply returns.
        val rawDataFiles = directory.listFiles()?.toList().orEmpty().map {
            LocalDeviceCheckInFile(
                filePath = it.absolutePath,
                fileName = it.name,
                status = if (FileDownloader.getFileSize(it.absolutePath) < 3.0) FileStatus.UPLOADED else FileStatus.ERROR,
            )
        }

        if (rawDataFiles.isEmpty()) return

        for (file in rawDataFiles) {
            try {
                val fileContent = FileDownloader.getFileContent(file.filePath)

                // Save file only if there is data to save
                if (fileContent != null && fileContent.isNotEmpty() == true) {
                    // The store id comes from the current check-in, and the file bytes are sent as
                    // standard Base64 text.
                    val deviceRawFileRequest = CheckInDeviceLogsRequest(
                        storeId = testData.checkIn.storeId,
                        testId = testId,
                        fileName = file.fileName,
                        fileBytesBase64 = Base64.getEncoder().encodeToString(fileContent)
                    )
                    checkInRepository.uploadCheckInDeviceRawFile(deviceRawFileRequest)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops. Any other failure is logged,
                // and the loop moves on to the next file.
                e.throwIfCancellation()
                logger.w(e)
            } finally {
                // Deletion runs whether the upload succeeded, failed or was skipped, so each file
                // is attempted once.
                File(file.filePath).delete()
            }
        }
    }

    /**
     * Cancels every job in the current state's testingJobs list. The battery loop also exits on
     * its own once the state leaves DeviceTesting.
     */
    internal fun stopJobs() {
        data.testingJobs.forEach { job ->
            job.cancel()
        }
    }
}
