/*
 * Connects the check-in test screen to its component by exposing the component's Value streams and
 * turning UI callbacks into changes on the component's shared state (testData,
 * manualTestsInfoData, summaryData, data). Device commands go through
 * component.deviceDataRepository, and their integer status is turned into success or error
 * outputs. Slower work is handed to top-level action functions started with createDestroyLaunch or
 * resumePauseLaunch on the component. The two request builders put together server payloads,
 * taking each diagnostic section from checkInTestData or from component.checkInTestSkeletonData
 * depending on isSkeleton.
 */
package com.ralrovio.checkin.checkIn.test

import androidx.compose.ui.graphics.ImageBitmap

import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.DeviceIdentifierModel
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.device.IosDeviceSummary
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInV2Request
import com.ralrovio.checkin.server.model.device.CreateDeviceTestRequest
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceCheckInTestRating
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.diagnostic.verifiedId
import com.ralrovio.checkin.server.model.device.DeviceTypes.Companion.getValue
import com.ralrovio.checkin.server.model.device.NewDeviceTest
import com.ralrovio.environment.Environment
import com.ralrovio.iosdevicetester.BatteryInfoPresentation
import com.ralrovio.iosdevicetester.DeviceOptionsInfo
import com.ralrovio.iosdevicetester.DeviceTestStatus
import com.ralrovio.iosdevicetester.DeviceTestType
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.InitialFormResponse
import com.ralrovio.iosdevicetester.IosCommands
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.ManualTestsPresentation
import com.ralrovio.iosdevicetester.TestResponse

import kotlinx.coroutines.coroutineScope

/**
 * Holds no mutable state of its own; every change is written back to component. isSkeleton picks
 * the data source for manual tests, requests and print data, and is fixed for the model's
 * lifetime. deviceCheckIn, store and leadId feed only the request builders and actions.
 */
internal class CheckInTestModel(
    internal val component: CheckInTestComponentImpl,
    private val checkInTestData: DeviceTestDataRepository,
    private val isSkeleton: Boolean,
    private val deviceCheckIn: DeviceCheckIn,
    private val store:Store,
    private val leadId:Int?
) : CheckInTestComponent.Model {
    /**
     * The first four streams are read from component once, at construction; if component later
     * swaps these Value instances, this model keeps the old ones.
     */
    override val state: Value<CheckInTestComponent.State> = component.state
    override val testState: Value<CheckInTestComponent.Test> = component.test
    override val externalDiagnosticsState: Value<ExternalDiagnosticTestsPresentation> = component.externalDiagnosticsState
    override val summaryState: Value<IosDeviceSummary> = component.stateSummary
    /**
     * The last three are getters, so each access reads component again and picks up whatever
     * instance it holds at that moment.
     */
    override val batteryUpdaterInfoState: Value<BatteryInfoPresentation> get() = component.batteryUpdaterInfoState
    override val manualTestsInfoState: Value<ManualTestsPresentation> get() = component.manualTestsInfoState
    override val qrCodeState: Value<ImageBitmap> get() = component.qrCodeState

    /**
     * Sends a reboot for the device identified by checkInTestData.uuid and reports the returned
     * status. Suspends the caller until setDeviceActions returns.
     */
    override suspend fun onRestart() {
        val options = component.deviceDataRepository.setDeviceActions(
            checkInTestData.uuid,
            IosCommands.REBOOT
        )
        // "Reboot" becomes "Reboot Successfully!" or "Reboot Error" depending on whether the
        // returned status is 0.
        showDeviceOptionsNotification("Reboot", options)
    }

    /**
     * Same flow as onRestart, but with the shutdown command and the "Shutdown" label.
     */
    override suspend fun onShutdown() {
        val options = component.deviceDataRepository.setDeviceActions(
            checkInTestData.uuid,
            IosCommands.SHUTDOWN
        )
        showDeviceOptionsNotification("Shutdown", options)
    }

    /**
     * Unlike reboot, shutdown and erase, the status returned by setDeviceActions is not passed to
     * showDeviceOptionsNotification here, so no output is emitted.
     */
    override suspend fun onActivate() {
        component.deviceDataRepository.setDeviceActions(
            checkInTestData.uuid,
            IosCommands.ACTIVATE
        )
    }

    /**
     * Although declared suspend, it returns as soon as the launch is queued; deactivateAction
     * receives this model so it can report through showDeviceOptionsNotification.
     */
    override suspend fun onDeactivate() {
        component.createDestroyLaunch {
            deactivateAction(
                component,
                checkInTestData,
                this@CheckInTestModel
            )
        }
    }

    /**
     * Erase is sent at once, with no confirmation step of its own; onConfirmErase runs the
     * identical call.
     */
    override suspend fun onEraseDevice() {
        showDeviceOptionsNotification(
            "Erase", component.deviceDataRepository.setDeviceActions(
                checkInTestData.uuid,
                IosCommands.ERASE
            )
        )
    }

    /**
     * The toggle value is passed through unchanged to activateAssistiveTouchAction, which runs in
     * the component's create-destroy launch.
     */
    override fun onActivateAssistiveTouch(buttonActivated: Boolean) {
        component.createDestroyLaunch {
            activateAssistiveTouchAction(
                buttonActivated,
                component,
                checkInTestData,
                this@CheckInTestModel
            )
        }
    }

    /**
     * Records one manual test result and then rebuilds both the manual-test presentation and the
     * summary's manual problems. It therefore keeps all three in step from a single call.
     */
    override fun onChangeManualTests(manualTest: ManualTest, result: ManualTestResult) {
        // Any ManualTest not listed falls to else, which stores nothing. The presentation and
        // summary are still rebuilt from the unchanged data.
        when (manualTest) {
            ManualTest.VIBRATOR -> component.manualTestsInfoData.vibrator = result
            ManualTest.SPEAKER -> component.manualTestsInfoData.speaker = result
            ManualTest.LCD -> component.manualTestsInfoData.lcd = result
            ManualTest.WIRELESS_CHARGE -> component.manualTestsInfoData.wirelessCharging = result
            ManualTest.TOUCHSCREEN -> component.manualTestsInfoData.touchscreen = result
            ManualTest.LED_FLASH -> component.manualTestsInfoData.ledFlash = result
            ManualTest.MIC -> component.manualTestsInfoData.mic = result
            else -> {}
        }
        // Capabilities decide which manual tests apply to this device, so they must come from the
        // same source as the rest of the run.
        val manualTestInfo = if (!isSkeleton) checkInTestData.deviceCapabilitiesInfo
        else component.checkInTestSkeletonData.deviceCapabilitiesInfo
        // Assigning manualTestsInfo is presumably what updates manualTestsInfoState; this
        // recompute must follow the field write above, or the UI shows the previous result.
        component.manualTestsInfo =
            component.deviceDataPresentation.manualTestsToPresentation(
                component.manualTestsInfoData,
                manualTestInfo
            )
        // Problems are recomputed from the full manualTestsInfoData, not just the changed test.
        // For example, marking SPEAKER after MIC keeps any MIC problem in the list.
        val deviceManualTestHardware =
            component.deviceDataRepository.getDeviceManualTestHardwareProblems(
                component.manualTestsInfoData,
                manualTestInfo
            )
        // Only manualTestsProblems is replaced; the other summary sections keep their current
        // values.
        component.summaryData = component.summaryData.copy(
            manualTestsProblems = deviceManualTestHardware
        )
    }

    /**
     * The play flag is passed through to the action; the skeleton variant does not receive
     * checkInTestData.
     */
    override fun onManualTestRequest(
        test: ManualTest,
        play: Boolean
    ) {
        if (!isSkeleton) {
            component.createDestroyLaunch {
                manualTestRequestAction(
                    component,
                    checkInTestData,
                    test,
                    play
                )
            }
        } else component.createDestroyLaunch {
            manualTestRequestSkeletonAction(component, test, play)
        }
    }

    /**
     * Builds the V2 check-in creation payload from the current test data, the stored initial form
     * and the store. The result is built once per call, and the method reads state without
     * changing it.
     */
    fun getCreateDeviceCheckInRequest(): CreateDeviceCheckInV2Request {
        // The IMEI is used unless it is blank or the literal "N/A". For example, imei "N/A" with
        // serial "F2LX" gives deviceId "F2LX", and an empty imei does the same.
        val imei = if (component.testData.test.deviceInfo.imei.isNotBlank() && component.testData.test.deviceInfo.imei != "N/A")
            component.testData.test.deviceInfo.imei
        else
            component.testData.test.deviceInfo.serialNumber
        // Rebuilt form response; the fields not listed here go back to their defaults
        val initialFormResponse = when(val formResponse = deviceCheckIn.initialForm) {
            // Having no initial form is kept as null, so location falls back to "" and
            // initialFormResults is sent as null.
            null -> null
            is InitialFormResponse.FormResponse -> InitialFormResponse.FormResponse(
                doesDevicePowerOn = formResponse.doesDevicePowerOn,
                devicePassword = formResponse.devicePassword,
                location = formResponse.location,
                deviceMainProblem = formResponse.deviceMainProblem,
                wasDeviceInContactWithLiquids = formResponse.wasDeviceInContactWithLiquids,
                wasDevicePreviouslyRepaired = formResponse.wasDevicePreviouslyRepaired,
                backGlassCracked = formResponse.backGlassCracked,
                deviceAccessories = formResponse.deviceAccessories,
                additionalAccessories = formResponse.additionalAccessories
            )
        }
        // basicInfo is read once and used twice: as the payload's basicInfo and as the input to
        // hasServiceDeprecated below.
        val basicInfo = if (!isSkeleton) checkInTestData.deviceBasicInfo
        else component.checkInTestSkeletonData.deviceBasicInfo

        // storeId and verifiedId come from the constructor's store, while customerId and
        // customerContactId come from deviceCheckIn.
        return CreateDeviceCheckInV2Request(
            storeId = store.id,
            verifiedId = store.verifiedId(),
            customerId = deviceCheckIn.customerId,
            deviceId = imei,
            deviceType = DeviceTypes.getValue(DeviceTypes.SMARTPHONE),
            deviceManufacturer = component.testData.test.deviceInfo.brand,
            deviceModel = component.testData.test.deviceInfo.modelName,
            statusId = component.getCheckedInStatusOrDefault(),
            location = initialFormResponse?.location ?: "",
            testVersion = "3",
            testResults = TestResponse.RunTestResponse(
                udid = component.testData.test.deviceInfo.udid,
                osVersion = Environment.os.displayName,
                basicInfo = basicInfo,
                // The passcode is only replaced when the service is deprecated for this device
                accountLocksInfo = (if (!isSkeleton) checkInTestData.deviceAccountLockInfo
                else component.checkInTestSkeletonData.deviceAccountLockInfo).let {
                    // Passcode precedence: an updated value wins, then the device-locked flag
                    // forces null, otherwise the existing passcode is kept. For example,
                    // passcodeUpdated=false with passcodeRequiresDeviceLocked=true gives
                    // passcode=null.
                    val newLocksWithOnlyPasscode = if (component.testData.passcodeUpdated)
                        it.copy(
                            passcode = component.testData.passcodeNewValue
                        )
                    else if (component.testData.passcodeRequiresDeviceLocked) it.copy(
                        passcode = null
                    )
                    else it.copy(
                        passcode = it.passcode
                    )
                    // The adjusted copy is used only when hasServiceDeprecated returns exactly
                    // true; false and null both send the unmodified lock info.
                    if(component.deviceDataRepository.hasServiceDeprecated(basicInfo) == true) newLocksWithOnlyPasscode else it
                },
                deviceStatusInfo = if (!isSkeleton) checkInTestData.deviceStatusInfo
                else component.checkInTestSkeletonData.deviceStatusInfo,
                deviceOptionsInfo =
                if (!isSkeleton) DeviceOptionsInfo(
                    isActivated = checkInTestData.deviceOptionsInfo.isActivated,
                    isAssistiveTouchEnabled = checkInTestData.deviceOptionsInfo.isAssistiveTouchEnabled,
                    isLanguageSpanish = checkInTestData.deviceOptionsInfo.isLanguageSpanish,
                    isLanguageEnglish = checkInTestData.deviceOptionsInfo.isLanguageEnglish,
                )
                else
                    DeviceOptionsInfo(
                        isActivated = component.checkInTestSkeletonData.deviceOptionsInfo.isActivated,
                        isAssistiveTouchEnabled = component.checkInTestSkeletonData.deviceOptionsInfo.isAssistiveTouchEnabled,
                        isLanguageSpanish = component.checkInTestSkeletonData.deviceOptionsInfo.isLanguageSpanish,
                        isLanguageEnglish = component.checkInTestSkeletonData.deviceOptionsInfo.isLanguageEnglish,
                    ),
                deviceBatteryStatusInfo = if (!isSkeleton) checkInTestData.deviceBatteryStatusInfo
                else component.checkInTestSkeletonData.deviceBatteryStatusInfo,
                devicePartsVerificationInfo = if (!isSkeleton) checkInTestData.devicePartsVerificationInfo
                else component.checkInTestSkeletonData.devicePartsVerificationInfo,
                deviceCapabilitiesInfo = if (!isSkeleton) checkInTestData.deviceCapabilitiesInfo
                else component.checkInTestSkeletonData.deviceCapabilitiesInfo,
                deviceInternalDiagnosticsInfo = if (!isSkeleton) checkInTestData.deviceInternalDiagnosticInfo
                else component.checkInTestSkeletonData.deviceInternalDiagnosticInfo,
                externalDiagnosticsInfo = component.convertExternalHardwareTestsToDamaged(
                    component.externalDiagnosticTestsInfoData
                ),
                manualDiagnostics = component.manualTestsInfoData,
                totalEmptyKeys = if (!isSkeleton) checkInTestData.totalEmptyKeys
                else component.checkInTestSkeletonData.totalEmptyKeys,
                totalFailedKeys = component.deviceDataRepository.getDeviceIssues(
                    IosDeviceSummary(
                        internalHardwareProblems = component.deviceDataRepository.getDeviceInternalHardwareProblems(
                            checkInTestData.deviceInternalDiagnosticInfo,
                            checkInTestData.deviceCapabilitiesInfo
                        ),
                        manualTestsProblems = component.deviceDataRepository.getDeviceManualTestHardwareProblems(component.manualTestsInfoData, checkInTestData.deviceCapabilitiesInfo),
                        externalHardwareProblems = component.deviceDataRepository.getDeviceExternalHardwareProblems(component.externalDiagnosticTestsInfoData, checkInTestData.deviceCapabilitiesInfo),
                        batteryProblems = component.deviceDataRepository.getBatteryHardwareProblems(
                            checkInTestData.deviceBatteryStatusInfo,
                            checkInTestData.deviceCapabilitiesInfo
                        ),
                    )
                ).size,
                deviceStatus = DeviceTestStatus(0, "NEW", -39339),
                testType = DeviceTestType.CHECK_INS,
            ),
            initialFormVersion = "2",
            initialFormResults = initialFormResponse,
            customerContactId = deviceCheckIn.customerContactId,
            leadId = leadId
        )
    }

    /**
     * coroutineScope suspends until printDataAction and any children it starts inside this scope
     * have finished, so the caller gets a complete PrintInfoModel.
     */
    suspend fun getPrintData(deviceCheckIn: DeviceCheckIn): PrintInfoModel =
        coroutineScope {
            printDataAction(
                deviceCheckIn,
                component,
                checkInTestData,
                isSkeleton,
                store
            )
        }

    /**
     * Uses the passed deviceCheckIn, not the constructor's, so callers can ask for identifiers of
     * a check-in that has been updated since.
     */
    suspend fun getDeviceIdentifierData(deviceCheckIn: DeviceCheckIn): DeviceIdentifierModel = coroutineScope {
        deviceIdentifierAction(
            deviceCheckIn,
            component
        )
    }

    /**
     * Builds the payload that attaches a device test to an existing check-in. The results section
     * is put together the same way as in getCreateDeviceCheckInRequest.
     */
    fun getCreateDeviceTestRequest(): CreateDeviceTestRequest{
        // Unlike the check-in request, only a blank IMEI is rejected. A literal "N/A" is sent as
        // is, and a blank one falls back to deviceCheckIn.deviceId rather than a serial number.
        val deviceID = if (component.testData.test.deviceInfo.imei.isNotBlank()) component.testData.test.deviceInfo.imei
            else deviceCheckIn.deviceId
        val basicInfo = if(!isSkeleton) checkInTestData.deviceBasicInfo else component.checkInTestSkeletonData.deviceBasicInfo
        // checkInId, storeId, deviceType and deviceManufacturer are copied from deviceCheckIn,
        // whereas deviceModel comes from the live test's deviceInfo.
        return CreateDeviceTestRequest(
            deviceTest = NewDeviceTest(
                checkInId = deviceCheckIn.id,
                storeId = deviceCheckIn.storeId,
                deviceId = deviceID,
                deviceType = deviceCheckIn.deviceType,
                deviceManufacturer = deviceCheckIn.deviceManufacturer,
                deviceModel = component.testData.test.deviceInfo.modelName,
                version = "3",
                results = TestResponse.RunTestResponse(
                    udid = component.testData.test.deviceInfo.udid,
                    osVersion = Environment.os.displayName,
                    basicInfo = basicInfo,
                    // The passcode is only replaced when the service is deprecated for this device
                    accountLocksInfo = (if(!isSkeleton) checkInTestData.deviceAccountLockInfo else component.checkInTestSkeletonData.deviceAccountLockInfo)
                        .let {
                            // Same passcode precedence as in the check-in request: updated value
                            // first, then null when the device must be locked, otherwise the
                            // existing passcode.
                            val newLocksWithOnlyPasscode = if(component.testData.passcodeUpdated)
                                it.copy(
                                    passcode = component.testData.passcodeNewValue
                                )
                            else if(component.testData.passcodeRequiresDeviceLocked) it.copy(
                                passcode = null
                            )
                            else it.copy(
                                passcode = it.passcode
                            )
                            // A null result from hasServiceDeprecated is handled like false, so
                            // the original lock info is sent.
                            val hasServiceDeprecate = component.deviceDataRepository.hasServiceDeprecated(basicInfo)
                            if(hasServiceDeprecate == true) newLocksWithOnlyPasscode else it
                        },
                    deviceStatusInfo = if(!isSkeleton) checkInTestData.deviceStatusInfo else component.checkInTestSkeletonData.deviceStatusInfo,
                    deviceOptionsInfo = if(!isSkeleton) DeviceOptionsInfo(
                        isActivated = checkInTestData.deviceOptionsInfo.isActivated,
                        isAssistiveTouchEnabled = checkInTestData.deviceOptionsInfo.isAssistiveTouchEnabled,
                        isLanguageSpanish = checkInTestData.deviceOptionsInfo.isLanguageSpanish,
                        isLanguageEnglish = checkInTestData.deviceOptionsInfo.isLanguageEnglish,
                    ) else DeviceOptionsInfo(
                        isActivated = component.checkInTestSkeletonData.deviceOptionsInfo.isActivated,
                        isAssistiveTouchEnabled = component.checkInTestSkeletonData.deviceOptionsInfo.isAssistiveTouchEnabled,
                        isLanguageSpanish = component.checkInTestSkeletonData.deviceOptionsInfo.isLanguageSpanish,
                        isLanguageEnglish = component.checkInTestSkeletonData.deviceOptionsInfo.isLanguageEnglish,
                    ),
                    deviceBatteryStatusInfo = if(!isSkeleton) checkInTestData.deviceBatteryStatusInfo else component.checkInTestSkeletonData.deviceBatteryStatusInfo,
                    devicePartsVerificationInfo = if(!isSkeleton) checkInTestData.devicePartsVerificationInfo else component.checkInTestSkeletonData.devicePartsVerificationInfo,
                    deviceCapabilitiesInfo = if(!isSkeleton) checkInTestData.deviceCapabilitiesInfo else component.checkInTestSkeletonData.deviceCapabilitiesInfo,
                    deviceInternalDiagnosticsInfo = if(!isSkeleton) checkInTestData.deviceInternalDiagnosticInfo else component.checkInTestSkeletonData.deviceInternalDiagnosticInfo,
                    externalDiagnosticsInfo = component.convertExternalHardwareTestsToDamaged(component.externalDiagnosticTestsInfoData),
                    manualDiagnostics = component.manualTestsInfoData,
                    totalEmptyKeys = if(!isSkeleton) checkInTestData.totalEmptyKeys else component.checkInTestSkeletonData.totalEmptyKeys,
                    totalFailedKeys = component.deviceDataRepository.getDeviceIssues(IosDeviceSummary(
                        internalHardwareProblems = component.deviceDataRepository.getDeviceInternalHardwareProblems(checkInTestData.deviceInternalDiagnosticInfo, checkInTestData.deviceCapabilitiesInfo),
                        manualTestsProblems = component.deviceDataRepository.getDeviceManualTestHardwareProblems(component.manualTestsInfoData, checkInTestData.deviceCapabilitiesInfo),
                        externalHardwareProblems = component.deviceDataRepository.getDeviceExternalHardwareProblems(component.externalDiagnosticTestsInfoData, checkInTestData.deviceCapabilitiesInfo),
                        batteryProblems = component.deviceDataRepository.getBatteryHardwareProblems(checkInTestData.deviceBatteryStatusInfo, checkInTestData.deviceCapabilitiesInfo)
                    )).size,
                    deviceStatus = DeviceTestStatus(0, "NEW", -39339),
                    testType = DeviceTestType.CHECK_INS
                )
            )
        )
    }

    /**
     * Maps a command status to user-facing output. Only an idSuccess of 0 counts as success; null
     * or any other number emits "<msgSuccess> Error". For example, "Erase" with 0 shows "Erase
     * Successfully!".
     */
    internal fun showDeviceOptionsNotification(
        msgSuccess: String,
        idSuccess: Int?,
        msgError: String? = null
    ) {
        // A non-null msgError adds one more error output carrying that text. It comes before the
        // success or error output below rather than replacing it, so the caller sees two outputs.
        if (msgError != null) {
            component.output(
                CheckInTestComponent.Output.DeviceOptionsError(
                    MR.strings.unexpected_error.localized(),
                    msgError
                )
            )
        }
        // The null check comes first, so a missing status takes the error branch instead of
        // failing.
        if (idSuccess != null && 0 == idSuccess) {
            component.output(
                CheckInTestComponent.Output.DeviceOptionsSuccess(
                    MR.strings.option_success.localized(),
                    "$msgSuccess Successfully!"
                )
            )
        } else {
            component.output(
                CheckInTestComponent.Output.DeviceOptionsError(
                    MR.strings.unexpected_error.localized(),
                    "$msgSuccess Error"
                )
            )
        }
    }

    /**
     * Order matters here. loading is set first so the UI shows progress, then the save and resume
     * actions are launched, and only after that is stopJobs called.
     */
    override fun onSaveTest() {
        // The flag is set before any coroutine starts, so it is already true when either action
        // first reads testData.
        component.testData = component.testData.copy(loading = true)
        component.createDestroyLaunch {
            saveTestAction(
                component,
                checkInTestData
            )
        }
        // saveTestResumeAction receives deviceCheckIn and this model, so it can reach the request
        // builders and notifications.
        component.resumePauseLaunch {
            saveTestResumeAction(
                deviceCheckIn,
                component,
                this@CheckInTestModel
            )
        }
        component.stopJobs()
    }

    /**
     * Jobs are stopped before the state changes. Outputs are then sent in a fixed order:
     * IsTesting(false) first, then Cancel.
     */
    override fun onCancel() {
        component.stopJobs()
        component.data = CheckInTestComponent.State.DeviceTestFinished
        component.output(
            CheckInTestComponent.Output.IsTesting(
                active = false
            )
        )
        component.output(CheckInTestComponent.Output.Cancel)
    }

    /**
     * Sends the same erase command as onEraseDevice and reports the outcome under the "Erase"
     * label.
     */
    override suspend fun onConfirmErase() {
        showDeviceOptionsNotification(
            "Erase", component.deviceDataRepository.setDeviceActions(
                checkInTestData.uuid,
                IosCommands.ERASE
            )
        )
    }

    /**
     * Replaces the whole rating with a new one, so any comment saved earlier is dropped.
     */
    override fun onRateFirstStep(result: Boolean) {
        component.testData = component.testData.copy(
            rate = DeviceCheckInTestRating(
                isGood = result
            )
        )
    }

    /**
     * Adds the comment only if a rating already exists. If the first step never ran, rate stays
     * null and the comment is lost.
     */
    override fun onRateSecondStep(comment: String) {
        component.testData = component.testData.copy(
            rate = component.testData.rate?.copy(
                comment = comment
            )
        )
    }

    override fun onStopJobs() {
        component.stopJobs()
    }

    /**
     * The loading flag stops a second tap from starting another finishTestAction while one is
     * running. The action, or whatever follows it, must reset loading before finishing can run
     * again.
     */
    override fun onFinishTest() {
        if (!component.testData.loading) {
            component.testData = component.testData.copy(loading = true)
            component.resumePauseLaunch {
                finishTestAction(
                    deviceCheckIn,
                    this@CheckInTestModel,
                    component
                )
            }
        }
    }

    /**
     * Closes the confirmation popup and clears loading without saving, so onFinishTest can run
     * again.
     */
    override fun onCancelTest() {
        component.testData = component.testData.copy(loading = false, confirmationTestPopUp = false)
    }

    /**
     * Clears the popup first. onSaveTest then sets loading back to true, so the reset here only
     * shows briefly.
     */
    override fun onProceedTest() {
        component.testData = component.testData.copy(loading = false, confirmationTestPopUp = false)
        onSaveTest()
    }

    /**
     * Only stores the flag; the manual-test buttons read it through testData.
     */
    override fun onUpdateManualTestButtons(stopped: Boolean) {
        component.testData = component.testData.copy(
            manualTestsButtonsStopped = stopped
        )
    }

    /**
     * The IMEI string is passed through unchecked. Validation, if any, happens in runImeiAction,
     * which is started in the component's resume-pause launch.
     */
    override fun onRunImei(imei: String) {
        component.resumePauseLaunch {
            runImeiAction(
                component,
                imei
            )
        }
    }

}
