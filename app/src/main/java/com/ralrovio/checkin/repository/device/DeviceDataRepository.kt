/*
 * Wraps IosDeviceTester calls for one device, identified by its udid, and turns their results into
 * app models, flows and lists of problem labels. watchEvents and watchTest turn callback-based
 * watchers into Flows through callbackFlow. Their callbacks end a watch by closing the channel and
 * then throwing EventsWatcherException back to the tester. The update and pairing methods rebuild
 * a fresh model from each tester result and use default objects when the result is null. The
 * problem methods compare test results against capability flags to build "- NAME" labels, and
 * getTotalTests counts the same capability-gated checks. The remaining helpers parse the major
 * part of osVersion or match carrier status strings from a PrologMobileContentResponse.
 */
package com.ralrovio.checkin.repository.device

import com.ralrovio.checkin.model.device.IosDeviceSummary
import com.ralrovio.checkin.model.device.IosDeviceTestInfo
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.gsm.client.PrologMobileContentResponse
import com.ralrovio.iosdevicetester.CarrierLockStatus
import com.ralrovio.iosdevicetester.DeviceAccountLocksInfo
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceEvent
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceModel
import com.ralrovio.iosdevicetester.DeviceOptionsInfo
import com.ralrovio.iosdevicetester.DevicePartsVerificationInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfo
import com.ralrovio.iosdevicetester.DeviceSummary
import com.ralrovio.iosdevicetester.DeviceType
import com.ralrovio.iosdevicetester.EventsWatcherException
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.IosCommands
import com.ralrovio.iosdevicetester.IosDeviceActivationResult
import com.ralrovio.iosdevicetester.IosDevicePairingInfo
import com.ralrovio.iosdevicetester.IosDeviceSetupStatusInfo
import com.ralrovio.iosdevicetester.IosDeviceTester
import com.ralrovio.iosdevicetester.IosPartVerificationResult
import com.ralrovio.iosdevicetester.IosProperties
import com.ralrovio.iosdevicetester.IosPropertiesValues
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.RunTestResponseSkeleton
import com.ralrovio.iosdevicetester.WatchEventsCallback
import com.ralrovio.iosdevicetester.WatchTestCallback
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Keeps no state of its own: every method works only from its arguments and IosDeviceTester, so
 * one instance can serve any number of devices.
 */
class DeviceDataRepository : BaseRepository() {

    /**
     * Returns a Flow that emits at most one value: the external-diagnostics snapshot, built up
     * from events, once every event required by the device's capabilities has arrived. The watch
     * starts only when the flow is collected. After the emission the flow ends with an
     * EventsWatcherException as its cause, so collectors have to handle that exception as the
     * normal finish.
     */
    fun watchEvents(
        udid: String, deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS,
        lite: Boolean = false,
        initialDiagnosticsInfo: DeviceExternalDiagnosticsInfo.IOS = DeviceExternalDiagnosticsInfo.IOS()
    ): Flow<DeviceExternalDiagnosticsInfo.IOS> {

        // The check runs when watchEvents is called, not when the flow is collected, so a blank
        // udid throws IllegalArgumentException before any Flow exists.
        require(udid.isNotBlank()) { "udid cannot be blank" }

        return callbackFlow {
            // Runs inside the producer coroutine, so each collection registers its own callback
            // object with fresh diagnosticsInfo and finalEvents.
            IosDeviceTester.watchEvents(
                udid,
                object : WatchEventsCallback {
                    // Starts from the caller's initialDiagnosticsInfo, so results passed in (for
                    // example gps, which no event below sets) survive unless an event overwrites
                    // that field.
                    var diagnosticsInfo = initialDiagnosticsInfo

                    // Event types received so far
                    val finalEvents = mutableMapOf<String, Boolean>()

                    // Each call maps one event onto the snapshot, marks its type as seen, and then
                    // either returns to wait for more events or emits the snapshot and stops. Any
                    // exception inside, including the deliberate stop, goes to the catch block
                    // below.
                    override suspend fun onEvent(identifier: String, event: DeviceEvent) {
                        try {
                            // Each recognised type sets one field from event.value, and most types
                            // treat the exact string "1" as PASS. For example, button_home_pressed
                            // with value "1" sets homeButton to PASS, while "0" or "true" sets it
                            // to DAMAGED.
                            val newDiagnostic = when (event.type) {
                                "button_home_pressed" -> {
                                    diagnosticsInfo.copy(
                                        homeButton = if (event.value == "1") ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                "button_power_pressed" -> {
                                    diagnosticsInfo.copy(
                                        powerButton = if (event.value == "1") ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                "button_ringer_touchscreen" -> {
                                    // A single ringer event sets both fields: value "2" gives
                                    // ringerOn PASS and ringerOff DAMAGED, value "1" gives the
                                    // reverse, and any other value marks both DAMAGED. Because
                                    // each event replaces both fields, the latest ringer event
                                    // decides them.
                                    diagnosticsInfo.copy(
                                        ringerOn = if (event.value == "2") ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED,
                                        ringerOff = if (event.value == "1") ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                "button_touchscreen" -> {
                                    diagnosticsInfo.copy(
                                        touchscreen = if (event.value == "1") ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                "button_volume_down_pressed" -> {
                                    diagnosticsInfo.copy(
                                        volumeDown = if (event.value == "1") ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                "button_volume_up_pressed" -> {
                                    diagnosticsInfo.copy(
                                        volumeUp = if (event.value == "1") ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                "button_audio_jack" -> {
                                    diagnosticsInfo.copy(
                                        audioJack = if (event.value == "1") ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                "button_touchid" -> {
                                    diagnosticsInfo.copy(
                                        touchId = if (event.value == "1") ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                "button_faceid" -> {
                                    diagnosticsInfo.copy(
                                        faceId = if (event.value == "1") ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                "lock_proximitysensor" -> {
                                    diagnosticsInfo.copy(
                                        proximity = if (event.value == "1") ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                "button_camera_pressed" -> {
                                    diagnosticsInfo.copy(
                                        captureButton = if (event.value == "1") ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                "button_actionmode_half" -> {
                                    // toInt throws NumberFormatException on a non-numeric value.
                                    // The catch block then closes the flow with that exception, so
                                    // a malformed value ends the whole watch.
                                    diagnosticsInfo.copy(
                                        captureButton = if (event.value.toInt() >= 1) ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                "button_actionmode" -> {
                                    // Compares numerically, so "2" and "02" both give PASS, while
                                    // "1" gives DAMAGED.
                                    diagnosticsInfo.copy(
                                        actionButton = if (event.value.toInt() == 2) ExternalDiagnosticTestResult.PASS else ExternalDiagnosticTestResult.DAMAGED
                                    )
                                }
                                else -> {
                                    // Unrecognised types leave the snapshot unchanged, but they
                                    // are still recorded as seen below.
                                    diagnosticsInfo
                                }
                            }

                            // The running snapshot is carried forward, so each result merges the
                            // initial info with every event received so far.
                            diagnosticsInfo = newDiagnostic

                            // The type is recorded whatever the result, so a DAMAGED press still
                            // counts as received and can complete the watch.
                            finalEvents[event.type] = true

                            // Each capability flag that is exactly true adds one required event.
                            // Flags that are false or null add null, which listOfNotNull drops.
                            // Face ID requires both button_faceid and lock_proximitysensor. For
                            // example, a device with only hasHomeButton and hasVolumeButtons set
                            // needs the home, volume-up and volume-down events. If no flag is
                            // true, the list is empty, all returns true, and the first event of
                            // any type completes the watch.
                            val areButtonsClear = listOfNotNull(
                                if (deviceCapabilitiesInfo.hasCaptureButton == true) finalEvents["button_camera_pressed"] ?: false else null,
                                if (deviceCapabilitiesInfo.hasActionButton == true) finalEvents["button_actionmode"] ?: false else null,
                                if (deviceCapabilitiesInfo.hasVolumeButtons == true) finalEvents["button_volume_up_pressed"] ?: false else null,
                                if (deviceCapabilitiesInfo.hasVolumeButtons == true) finalEvents["button_volume_down_pressed"] ?: false else null,
                                if (deviceCapabilitiesInfo.hasAudioJack == true) finalEvents["button_audio_jack"] ?: false else null,
                                if (deviceCapabilitiesInfo.hasRingerSwitch == true) finalEvents["button_ringer_touchscreen"] ?: false else null,
                                if (deviceCapabilitiesInfo.hasTouchID == true) finalEvents["button_touchid"] ?: false else null,
                                if (deviceCapabilitiesInfo.hasFaceID == true) finalEvents["button_faceid"] ?: false else null,
                                if (deviceCapabilitiesInfo.hasFaceID == true) finalEvents["lock_proximitysensor"] ?: false else null,
                                if (deviceCapabilitiesInfo.hasHomeButton == true) finalEvents["button_home_pressed"] ?: false else null
                            ).all { it }

                            if (!areButtonsClear) {
                                // Returns without emitting, so the watcher keeps delivering events
                                // and the snapshot keeps accumulating.
                                return
                            }

                            // trySend does not suspend, and its result is not checked. The
                            // snapshot sent here is the only value this flow ever emits.
                            trySend(newDiagnostic).isSuccess
                            // This stop is caught at once by the catch below. The catch closes the
                            // channel with it as the cause, so the collector first receives the
                            // snapshot and then sees EventsWatcherException.
                            throw EventsWatcherException("Listeners stopped")
                        } catch (e: Exception) {
                            // Closing with a cause makes collection rethrow e after the buffered
                            // elements are consumed. The new exception thrown next goes back to
                            // IosDeviceTester with e as its cause.
                            close(e)
                            throw EventsWatcherException(e.message?:"Listener stopped", e)
                        }
                    }

                    override suspend fun onError(error: Throwable) {
                        // Closes without a cause, so a watcher error ends collection normally with
                        // no value and no exception on the collector's side. Only the exception
                        // thrown next carries the error, back to the tester.
                        close()
                        throw EventsWatcherException(error.message?:"Listener stopped", error)
                    }

                }
            )

            // Keeps the producer suspended until one of the callbacks closes the channel or the
            // collector cancels. callbackFlow throws IllegalStateException if the block returns
            // without it.
            awaitClose()
        }
    }

    /**
     * Emits every RunTestResponseSkeleton from the test observer. The response whose
     * isMainThreadFinished is true is still emitted, because trySend runs before the check. After
     * that response the flow ends with EventsWatcherException as its cause, the same way
     * watchEvents ends.
     */
    fun watchTest(udid: String): Flow<RunTestResponseSkeleton> {
        require(udid.isNotBlank()) { "udid cannot be blank" }

        // Like watchEvents, the observer is registered only when the flow is collected, and the
        // blank-udid check runs earlier, at call time.
        return callbackFlow {
            IosDeviceTester.runTestObserver(
                udid,
                object : WatchTestCallback {
                    override suspend fun onEvent(response: RunTestResponseSkeleton) {
                        try {
                            trySend(response).isSuccess
                            if (response.isMainThreadFinished) {
                                // This stop is caught by the catch below, which closes the channel
                                // with it, so collectors see the exception only after they have
                                // received the final response.
                                throw EventsWatcherException("Listeners stopped")
                            }
                        } catch (e: Exception) {
                            close(e)
                            throw EventsWatcherException(e.message?:"Listener stopped", e)
                        }
                    }

                    override suspend fun onError(error: Throwable) {
                        // Closes without a cause, so collectors finish normally and any error is
                        // visible only through the rethrown exception.
                        close()
                        throw EventsWatcherException(error.message?:"Listener stopped", error)
                    }

                }
            )

            awaitClose()
        }
    }

    suspend fun deviceType(udid: String): DeviceType {

        // Passes the tester's result straight through, with no null handling.
        return IosDeviceTester.deviceType(udid)

    }

    /**
     * Never returns null sections. When the tester returns null, or leaves a section null, that
     * section gets a default-constructed instance and totalEmptyKeys becomes 0. testsRunAsync is
     * forwarded unchanged.
     */
    suspend fun runTest(udid: String, testsRunAsync: Boolean = false): IosDeviceTestInfo {
        // raw can be null, which is why every field below is read through a safe call.
        val raw = IosDeviceTester.deviceTest(udid, testsRunAsync)
        return IosDeviceTestInfo(
            basicInfo = raw?.basicInfo ?: DeviceBasicInfo.IOS(),
            batteryStatusInfo = raw?.batteryStatusInfo ?: DeviceBatteryStatusInfo.IOS(),
            deviceStatusInfo = raw?.deviceStatusInfo ?: DeviceStatusInfo.IOS(),
            accountLocksInfo = raw?.accountLocksInfo ?: DeviceAccountLocksInfo.IOS(),
            partsVerificationInfo = raw?.partsVerificationInfo ?: DevicePartsVerificationInfo(),
            internalDiagnosticTestsInfo = raw?.internalDiagnosticTestInfo ?: DeviceInternalDiagnosticsInfo.IOS(),
            capabilitiesInfo = raw?.capabilitiesInfo ?: DeviceCapabilitiesInfo.IOS(),
            deviceOptionsInfo = raw?.deviceOptionsInfo ?: DeviceOptionsInfo(),
            totalEmptyKeys = raw?.totalEmptyKeys ?: 0
        )
    }

    /**
     * A null tester result gives a default instance. Either way a new object is built, and only
     * these five fields are carried over; any other property takes its constructor default.
     */
    suspend fun updateBatteryInfo(udid: String): DeviceBatteryStatusInfo.IOS {
        val raw = IosDeviceTester.updateBatteryInfo(udid)
        val updatedBatteryInfo = raw?: DeviceBatteryStatusInfo.IOS()
        return DeviceBatteryStatusInfo.IOS(
            temperature = updatedBatteryInfo.temperature,
            batteryLevel = updatedBatteryInfo.batteryLevel,
            chargeTimes = updatedBatteryInfo.chargeTimes,
            chargeMode = updatedBatteryInfo.chargeMode,
            batteryHealth = updatedBatteryInfo.batteryHealth
        )
    }

    /**
     * Rebuilds a fresh instance from the tester result, or from defaults when the result is null.
     * Only the seven listed lock fields are copied.
     */
    suspend fun updateAccountLocksInfo(udid: String): DeviceAccountLocksInfo.IOS {
        val raw = IosDeviceTester.updateAccountLocksInfo(udid)
        val updatedAccountLocksInfo = raw?: DeviceAccountLocksInfo.IOS()
        return DeviceAccountLocksInfo.IOS(
            activationLock = updatedAccountLocksInfo.activationLock,
            iCloud = updatedAccountLocksInfo.iCloud,
            FMIP = updatedAccountLocksInfo.FMIP,
            MDM = updatedAccountLocksInfo.MDM,
            profileInstalled = updatedAccountLocksInfo.profileInstalled,
            passcode = updatedAccountLocksInfo.passcode,
            passcodeRequireDeviceLocked = updatedAccountLocksInfo.passcodeRequireDeviceLocked
        )
    }

    /**
     * Rebuilds a fresh instance from the six listed fields; a null tester result gives a
     * default-constructed model.
     */
    suspend fun updateDeviceStatusInfo(udid: String): DeviceStatusInfo.IOS {
        val raw = IosDeviceTester.updateDeviceStatusInfo(udid)
        val updatedDeviceStatusInfo = raw?: DeviceStatusInfo.IOS()
        return DeviceStatusInfo.IOS(
            deviceMode = updatedDeviceStatusInfo.deviceMode,
            activationState = updatedDeviceStatusInfo.activationState,
            simTray = updatedDeviceStatusInfo.simTray,
            simCard = updatedDeviceStatusInfo.simCard,
            simTray2 = updatedDeviceStatusInfo.simTray2,
            simCard2 = updatedDeviceStatusInfo.simCard2
        )
    }

    /**
     * Copies done, finishedAllSteps and lastExit into a new object, using defaults when the tester
     * returns null.
     */
    suspend fun updateDeviceSetupStatusInfo(udid: String): IosDeviceSetupStatusInfo {
        val raw = IosDeviceTester.updateDeviceSetupStatusInfo(udid)
        val updatedDeviceSetupStatusInfo = raw?: IosDeviceSetupStatusInfo()
        return IosDeviceSetupStatusInfo(
            done = updatedDeviceSetupStatusInfo.done,
            finishedAllSteps = updatedDeviceSetupStatusInfo.finishedAllSteps,
            lastExit = updatedDeviceSetupStatusInfo.lastExit
        )
    }

    /**
     * Returns a new pairing model built from the tester result, or from a default instance when
     * the result is null, copying the six listed flags.
     */
    suspend fun pairingInfo(udid: String): IosDevicePairingInfo {
        val raw = IosDeviceTester.pairingInfo(udid)
        val pairingInfo = raw?: IosDevicePairingInfo()
        return IosDevicePairingInfo(
            isPaired = pairingInfo.isPaired,
            trustComputerRequired = pairingInfo.trustComputerRequired,
            passwordRequired = pairingInfo.passwordRequired,
            unpairRequired = pairingInfo.unpairRequired,
            developerDiskMounted = pairingInfo.developerDiskMounted,
            deviceLocked = pairingInfo.deviceLocked
        )
    }

    /**
     * Sends one device-level command and returns the tester's Int result unchanged. Any command
     * not listed here returns 0 without any call to the device.
     */
    suspend fun setDeviceActions(
        udid: String,
        deviceCommand: IosCommands
    ): Int {

        return when (deviceCommand) {
            IosCommands.REBOOT -> {
                IosDeviceTester.restartDevice(udid)
            }
            IosCommands.SHUTDOWN -> {
                IosDeviceTester.shutdownDevice(udid)
            }
            IosCommands.RECOVERY -> {
                IosDeviceTester.enterRecovery(udid)
            }
            IosCommands.ERASE -> {
                IosDeviceTester.eraseDevice(udid)
            }
            IosCommands.DEACTIVATE -> {
                IosDeviceTester.deactivateDevice(udid)
            }
            else -> 0
        }
    }

    suspend fun activateDevice(
        udid: String
    ): IosDeviceActivationResult {

        // Passes the tester's activation result straight through.
        return IosDeviceTester.activateDevice(udid)
    }

    suspend fun activateDeviceWithCredentials(
        udid: String,
        id: String,
        password: String
    ): IosDeviceActivationResult {

        // Forwards the credentials unchanged to the tester and returns its activation result.
        return IosDeviceTester.activateDeviceWithCredentials(udid, id, password)
    }

    suspend fun skipDeviceSetup(
        udid: String,
        skipWifi: Boolean,
        wifiSsid: String,
        wifiPassword: String,
        removeWifi: Boolean = false
    ): Int {

        // Forwards all five arguments in the tester's order, so skipWifi, the SSID and password
        // pair, and removeWifi keep their positions.
        return IosDeviceTester.skipSetup(udid, skipWifi, wifiSsid, wifiPassword, removeWifi)
    }

    suspend fun removeProfile(
        udid: String
    ): Int {

        // Returns the tester's Int result unchanged.
        return IosDeviceTester.removeProfile(udid)
    }

    /**
     * Dispatches in two levels: the property picks the feature, and the value picks the tester
     * call. Any pairing not listed returns 0 without any device call. The outer when has no else,
     * so it must cover every IosProperties entry, and a new entry fails to compile until a branch
     * is added here.
     */
    suspend fun setDeviceProperties(
        udid: String,
        deviceProperty: IosProperties,
        value: IosPropertiesValues
    ): Int {

        return when (deviceProperty) {
            IosProperties.ASSISTIVE_TOUCH -> {
                when (value) {
                    IosPropertiesValues.ENABLE -> {
                        IosDeviceTester.enableAssistiveTouch(udid)
                    }
                    IosPropertiesValues.DISABLE -> {
                        IosDeviceTester.disableAssistiveTouch(udid)
                    }
                    else -> 0
                }
            }
            IosProperties.INVERT_DISPLAY -> {
                when (value) {
                    IosPropertiesValues.ENABLE -> {
                        IosDeviceTester.enableInvertDisplay(udid)
                    }
                    IosPropertiesValues.DISABLE -> {
                        IosDeviceTester.disableInvertDisplay(udid)
                    }
                    else -> 0
                }
            }
            IosProperties.VOICE_OVER -> {
                when (value) {
                    IosPropertiesValues.ENABLE -> {
                        IosDeviceTester.enableVoiceOver(udid)
                    }
                    IosPropertiesValues.DISABLE -> {
                        IosDeviceTester.disableVoiceOver(udid)
                    }
                    else -> 0
                }
            }
            IosProperties.WIFI_CONNECTION -> {
                when (value) {
                    IosPropertiesValues.ENABLE -> {
                        IosDeviceTester.enableWifiConnections(udid)
                    }
                    IosPropertiesValues.DISABLE -> {
                        IosDeviceTester.disableWifiConnections(udid)
                    }
                    else -> 0
                }
            }
            // Only ENGLISH and SPANISH are handled for this property; ENABLE or DISABLE return 0.
            IosProperties.LANGUAGE -> {
                when (value) {
                    IosPropertiesValues.ENGLISH -> {
                        IosDeviceTester.setEnglishLanguage(udid)
                    }
                    IosPropertiesValues.SPANISH -> {
                        IosDeviceTester.setSpanishLanguage(udid)
                    }
                    else -> 0
                }
            }
            IosProperties.SETUP_DONE -> {
                when (value) {
                    IosPropertiesValues.ENABLE -> {
                        // Makes the same call as skipDeviceSetup(udid, false, "", "", false). No
                        // DISABLE branch exists, so any other value returns 0.
                        IosDeviceTester.skipSetup(udid, false, "", "", false)
                    }
                    else -> 0
                }
            }
            IosProperties.VISUAL_ALERTS -> {
                when (value) {
                    IosPropertiesValues.ENABLE -> {
                        IosDeviceTester.enableVisualAlerts(udid)
                    }
                    IosPropertiesValues.DISABLE -> {
                        IosDeviceTester.disableVisualAlerts(udid)
                    }
                    else -> 0
                }
            }
            IosProperties.VIBRATION -> {
                when (value) {
                    IosPropertiesValues.ENABLE -> {
                        IosDeviceTester.enableVibration(udid)
                    }
                    IosPropertiesValues.DISABLE -> {
                        IosDeviceTester.disableVibration(udid)
                    }
                    else -> 0
                }
            }
        }
    }

    /**
     * True for any non-empty list, regardless of where it came from.
     */
    fun deviceHasIssues(issues: List<String>): Boolean = issues.isNotEmpty()

    /**
     * Merges four problem lists in this order: internal, external, manual, battery. Duplicates are
     * dropped and each label keeps its first position. For example, "- TOUCHSCREEN" reported by
     * both the external and manual checks appears once, at its external position. Account-lock and
     * IMEI problems are not part of this merge.
     */
    fun getDeviceIssues(deviceSummary: IosDeviceSummary): List<String> {
        val deviceProblems = ArrayList<String>()

        deviceSummary.internalHardwareProblems.forEach {
            if (!deviceProblems.contains(it)) deviceProblems.add(it)
        }

        deviceSummary.externalHardwareProblems.forEach {
            if (!deviceProblems.contains(it)) deviceProblems.add(it)
        }

        deviceSummary.manualTestsProblems.forEach {
            if (!deviceProblems.contains(it)) deviceProblems.add(it)
        }

        deviceSummary.batteryProblems.forEach {
            if (!deviceProblems.contains(it)) deviceProblems.add(it)
        }

        return deviceProblems
    }

    /**
     * Same merge and de-duplication as the IosDeviceSummary overload, applied to a DeviceSummary.
     */
    fun getDeviceIssues(deviceSummary: DeviceSummary): List<String> {
        val deviceProblems = ArrayList<String>()

        deviceSummary.internalHardwareProblems.forEach {
            if (!deviceProblems.contains(it)) deviceProblems.add(it)
        }

        deviceSummary.externalHardwareProblems.forEach {
            if (!deviceProblems.contains(it)) deviceProblems.add(it)
        }

        deviceSummary.manualTestsProblems.forEach {
            if (!deviceProblems.contains(it)) deviceProblems.add(it)
        }

        deviceSummary.batteryProblems.forEach {
            if (!deviceProblems.contains(it)) deviceProblems.add(it)
        }

        return deviceProblems
    }

    /**
     * Flags a component only when its result is exactly DAMAGED, so results that are not DAMAGED
     * add nothing. Bluetooth and Wi-Fi are always checked. The other components also need their
     * capability flag to be exactly true, so a null flag means absent.
     */
    fun getDeviceInternalHardwareProblems(
        internalDiagnosticInfo: DeviceInternalDiagnosticsInfo.IOS,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS
    ): List<String> {
        val internalHardwareProblems: ArrayList<String> = ArrayList()

        // Bluetooth and Wi-Fi have no capability gate here; they match the fixed 2 in
        // getDeviceInternalHardwareTotalTests.
        if (internalDiagnosticInfo.bluetoothIC == InternalDiagnosticTestResult.DAMAGED) {
            internalHardwareProblems.add("- BLUETOOTH")
        }

        if (internalDiagnosticInfo.wifiIC == InternalDiagnosticTestResult.DAMAGED) {
            internalHardwareProblems.add("- WIFI")
        }

        if (internalDiagnosticInfo.backCameraIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasBackCamera == true) {
            internalHardwareProblems.add("- BACK CAMERA")
        }

        if (internalDiagnosticInfo.frontCameraIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasFrontCamera == true) {
            internalHardwareProblems.add("- FRONT CAMERA")
        }

        if (internalDiagnosticInfo.tristarIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasTristar == true) {
            internalHardwareProblems.add("- TRISTAR")
        }

        if (internalDiagnosticInfo.accelGyroIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasAccelGyro == true) {
            internalHardwareProblems.add("- ACCEL/GYRO")
        }

        if (internalDiagnosticInfo.nfcIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasNFC == true) {
            internalHardwareProblems.add("- NFC")
        }

        if (internalDiagnosticInfo.ambientLightIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasAmbientLightSensor == true) {
            internalHardwareProblems.add("- AMBIENTLIGHT")
        }

        if (internalDiagnosticInfo.multiTouchIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.has3DTouch == true) {
            internalHardwareProblems.add("- 3D TOUCH")
        }

        if (internalDiagnosticInfo.ultraWideCameraIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasUltraWideCamera == true) {
            internalHardwareProblems.add("- ULTRAWIDE CAMERA")
        }

        if (internalDiagnosticInfo.telephotoCameraIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasTelephotoCamera == true) {
            internalHardwareProblems.add("- TELEPHOTO CAMERA")
        }

        if (internalDiagnosticInfo.frontIRProjectorIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasFrontIRProjector == true) {
            internalHardwareProblems.add("- FRONT IR PROJECTOR")
        }

        return internalHardwareProblems
    }

    /**
     * Uses the opposite rule from the internal check: any result other than PASS, including an
     * unset or untested one, counts as a problem. Power button and GPS are always checked,
     * whatever the capabilities.
     */
    fun getDeviceExternalHardwareProblems(
        externalDiagnosticTest: DeviceExternalDiagnosticsInfo.IOS,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS
    ): List<String> {
        val externalHardwareProblems: ArrayList<String> = ArrayList()

        // The ringer switch passes only when both ringerOn and ringerOff are PASS.
        if ((externalDiagnosticTest.ringerOn != ExternalDiagnosticTestResult.PASS || externalDiagnosticTest.ringerOff != ExternalDiagnosticTestResult.PASS) && deviceCapabilitiesInfo.hasRingerSwitch == true) {
            externalHardwareProblems.add("- RINGER SWITCH")
        }

        if (externalDiagnosticTest.actionButton != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasActionButton == true) {
            externalHardwareProblems.add("- ACTION BUTTON")
        }

        if (externalDiagnosticTest.captureButton != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasCaptureButton == true) {
            externalHardwareProblems.add("- CAPTURE BUTTON")
        }

        if (externalDiagnosticTest.volumeUp != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasVolumeButtons == true) {
            externalHardwareProblems.add("- VOLUME UP")
        }

        if (externalDiagnosticTest.volumeDown != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasVolumeButtons == true) {
            externalHardwareProblems.add("- VOLUME DOWN")
        }

        if (externalDiagnosticTest.touchscreen != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasScreen == true) {
            externalHardwareProblems.add("- TOUCHSCREEN")
        }

        if (externalDiagnosticTest.audioJack != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasAudioJack == true) {
            externalHardwareProblems.add("- AUDIO JACK")
        }

        if (externalDiagnosticTest.homeButton != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasHomeButton == true) {
            externalHardwareProblems.add("- HOME BUTTON")
        }

        if (externalDiagnosticTest.powerButton != ExternalDiagnosticTestResult.PASS) {
            externalHardwareProblems.add("- POWER BUTTON")
        }

        if (externalDiagnosticTest.touchId != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasTouchID == true) {
            externalHardwareProblems.add("- TOUCH ID")
        }

        if (externalDiagnosticTest.faceId != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasFaceID == true) {
            externalHardwareProblems.add("- FACE ID")
        }

        // Gated by hasProximitySensor, whereas watchEvents requires the proximity event only when
        // hasFaceID is set.
        if (externalDiagnosticTest.proximity != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasProximitySensor == true) {
            externalHardwareProblems.add("- PROXIMITY")
        }

        if (externalDiagnosticTest.gps != ExternalDiagnosticTestResult.PASS) {
            externalHardwareProblems.add("- GPS")
        }

        return externalHardwareProblems
    }

    /**
     * Like the internal check, this flags only exact DAMAGED results, and each check needs its
     * capability flag to be exactly true.
     */
    fun getDeviceManualTestHardwareProblems(
        manualTestsInfo: DeviceManualDiagnosticsInfo.IOS,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS
    ): List<String> {
        val manualTestHardwareProblems: ArrayList<String> = ArrayList()

        // Touchscreen and LCD are both gated by hasScreen, which is why the manual total adds 2
        // for a screen.
        if (manualTestsInfo.touchscreen == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasScreen == true) {
            manualTestHardwareProblems.add("- TOUCHSCREEN")
        }

        if (manualTestsInfo.lcd == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasScreen == true) {
            manualTestHardwareProblems.add("- LCD")
        }

        if (manualTestsInfo.speaker == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasSpeaker == true) {
            manualTestHardwareProblems.add("- SPEAKER")
        }

        if (manualTestsInfo.vibrator == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasVibrator == true) {
            manualTestHardwareProblems.add("- VIBRATOR")
        }

        if (manualTestsInfo.wirelessCharging == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasWirelessCharge == true) {
            manualTestHardwareProblems.add("- WIRELESS CHARGE")
        }

        if (manualTestsInfo.ledFlash == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasLEDFlash == true) {
            manualTestHardwareProblems.add("- LED FLASH")
        }

        if (manualTestsInfo.mic == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasMic == true) {
            manualTestHardwareProblems.add("- MIC")
        }

        return manualTestHardwareProblems
    }

    fun getBatteryHardwareProblems(
        batteryInfo: DeviceBatteryStatusInfo.IOS,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS
    ): List<String> {
        // All three battery checks combine into the single "- BATTERY" label, which appears only
        // when hasBattery is exactly true.
        val batteryHardwareProblems: ArrayList<String> = ArrayList()
        // A missing value counts as a problem
        val batteryHealthProblem = batteryInfo.batteryHealth?.let { it < 85 } ?: true
        // A temperature strictly above 5000 is a problem, so 5000 itself passes.
        val batteryTemperatureProblem = batteryInfo.temperature?.let { it > 5000 } ?: true
        // Zero or negative charge cycles count as a problem unless health is exactly 100, and a
        // null health is treated as 0 here. For example, chargeTimes 0 with health 90 flags the
        // battery, while chargeTimes 0 with health 100 does not.
        val batteryChargeTimesProblem = batteryInfo.chargeTimes?.let {
            it <= 0 && (batteryInfo.batteryHealth?:0) != 100
        } ?: true
        val batteryProblem = batteryHealthProblem || batteryTemperatureProblem || batteryChargeTimesProblem

        if (batteryProblem && deviceCapabilitiesInfo.hasBattery == true) {
            batteryHardwareProblems.add("- BATTERY")
        }

        return batteryHardwareProblems
    }

    /**
     * Adds a label only for flags that are exactly true, in a fixed order. profileInstalled and
     * passcodeRequireDeviceLocked are not checked. These five checks match the accountLocksTests
     * count of 5 in getTotalTests.
     */
    fun getAccountLocksProblems(accountLocksInfo: DeviceAccountLocksInfo.IOS): List<String> {
        val accountLocksProblems: ArrayList<String> = ArrayList()

        if (accountLocksInfo.activationLock == true) {
            accountLocksProblems.add("- ACTIVATION LOCK")
        }

        if (accountLocksInfo.FMIP == true) {
            accountLocksProblems.add("- FMIP")
        }

        if (accountLocksInfo.iCloud == true) {
            accountLocksProblems.add("- ICLOUD")
        }

        if (accountLocksInfo.passcode == true) {
            accountLocksProblems.add("- PASSCODE")
        }

        if (accountLocksInfo.MDM == true) {
            accountLocksProblems.add("- MDM")
        }

        return accountLocksProblems
    }

    /**
     * The match is exact and case-sensitive, so "blacklisted" in lowercase adds nothing. At most
     * one label is returned.
     */
    fun getImeiProblems(imeiStatus: String): List<String> {
        val accountLocksProblems: ArrayList<String> = ArrayList()

        if (imeiStatus == "GRAYLISTED" || imeiStatus == "BLACKLISTED") {
            accountLocksProblems.add("- IMEI STATUS")
        }

        return accountLocksProblems
    }

    /**
     * Mirrors getDeviceInternalHardwareProblems: a base of 2 plus one for each gated component
     * whose flag is exactly true, which gives 2 to 12.
     */
    private fun getDeviceInternalHardwareTotalTests(deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS): Int {
        var internalHardwareTests = 2 // For Wifi and Bluetooth

        if (deviceCapabilitiesInfo.hasBackCamera == true) {
            internalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasFrontCamera == true) {
            internalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasTristar == true) {
            internalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasAccelGyro == true) {
            internalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasNFC == true) {
            internalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasAmbientLightSensor == true) {
            internalHardwareTests++
        }

        if (deviceCapabilitiesInfo.has3DTouch == true) {
            internalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasUltraWideCamera == true) {
            internalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasTelephotoCamera == true) {
            internalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasFrontIRProjector == true) {
            internalHardwareTests++
        }

        return internalHardwareTests
    }

    /**
     * Mirrors the external problem checks. hasVolumeButtons is counted twice, for volume up and
     * volume down, which gives a range of 2 to 13.
     */
    private fun getDeviceExternalHardwareTotalTests(deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS): Int {
        var externalHardwareTests = 2 // For POWER BUTTON and GPS

        if (deviceCapabilitiesInfo.hasRingerSwitch == true) {
            externalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasActionButton == true) {
            externalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasCaptureButton == true) {
            externalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasVolumeButtons == true) {
            externalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasVolumeButtons == true) {
            externalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasScreen == true) {
            externalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasAudioJack == true) {
            externalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasHomeButton == true) {
            externalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasTouchID == true) {
            externalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasFaceID == true) {
            externalHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasProximitySensor == true) {
            externalHardwareTests++
        }

        return externalHardwareTests
    }

    /**
     * Mirrors the manual problem checks, which gives 0 to 7: a screen counts 2, and each other
     * flag that is exactly true counts 1.
     */
    private fun getDeviceManualTestHardwareTotalTests(deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS): Int {
        var manualTestHardwareTests = 0

        if (deviceCapabilitiesInfo.hasScreen == true) {
            manualTestHardwareTests += 2 // LCD and Touchscreen
        }

        if (deviceCapabilitiesInfo.hasSpeaker == true) {
            manualTestHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasVibrator == true) {
            manualTestHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasWirelessCharge == true) {
            manualTestHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasLEDFlash == true) {
            manualTestHardwareTests++
        }

        if (deviceCapabilitiesInfo.hasMic == true) {
            manualTestHardwareTests++
        }

        return manualTestHardwareTests
    }

    /**
     * Adds the three capability-based counts to fixed counts for battery (1), account locks (5)
     * and IMEI (1). A device with no flag set totals 2+2+0+1+5+1 = 11; with every flag true it
     * totals 12+13+7+1+5+1 = 39.
     */
    fun getTotalTests(deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS): Int {
        val internalHardwareTests = getDeviceInternalHardwareTotalTests(deviceCapabilitiesInfo)
        val externalHardwareTests = getDeviceExternalHardwareTotalTests(deviceCapabilitiesInfo)
        val manualTestHardwareTests = getDeviceManualTestHardwareTotalTests(deviceCapabilitiesInfo)
        val batteryTests = 1
        val accountLocksTests = 5
        val imeiTests = 1

        return internalHardwareTests + externalHardwareTests + manualTestHardwareTests + batteryTests + accountLocksTests + imeiTests
    }

    /**
     * Works out a status for each SIM, then combines them. A SIM the device lacks counts as
     * NO_LOCK: no telephony for SIM one, or not dual-SIM for SIM two. A null status gives UNKNOWN.
     */
    fun deviceCarrierLockStatus(
        basicInfo: DeviceBasicInfo,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo
    ): CarrierLockStatus {

        val simOneStatus = if (deviceCapabilitiesInfo.hasTelephony == true) {

            basicInfo.carrierLockStatus?.let {
                if (basicInfo.carrierLockStatus == true) CarrierLockStatus.LOCKED
                else if (basicInfo.carrierLockStatus == false) CarrierLockStatus.NO_LOCK
                else CarrierLockStatus.UNKNOWN
            } ?: CarrierLockStatus.UNKNOWN

        } else CarrierLockStatus.NO_LOCK

        val simTwoStatus = if (deviceCapabilitiesInfo.isDualSIM == true) {
            basicInfo.carrierLockStatus2?.let {
                if (basicInfo.carrierLockStatus2 == true) CarrierLockStatus.LOCKED
                else if (basicInfo.carrierLockStatus2 == false) CarrierLockStatus.NO_LOCK
                else CarrierLockStatus.UNKNOWN
            } ?: CarrierLockStatus.UNKNOWN

        } else CarrierLockStatus.NO_LOCK

        // LOCKED on either SIM wins. The result is NO_LOCK only when both SIMs are NO_LOCK, and
        // anything else is UNKNOWN. For example, an unlocked SIM one on a dual-SIM device with a
        // null carrierLockStatus2 gives UNKNOWN.
        return if (simOneStatus == CarrierLockStatus.LOCKED || simTwoStatus == CarrierLockStatus.LOCKED) {
            CarrierLockStatus.LOCKED

        } else if (simOneStatus == CarrierLockStatus.NO_LOCK && simTwoStatus == CarrierLockStatus.NO_LOCK) {
            CarrierLockStatus.NO_LOCK

        } else {
            CarrierLockStatus.UNKNOWN
        }
    }

    /**
     * Starts or stops a manual test by toggling a device setting through setDeviceProperties. play
     * matters only for speaker, LCD and touchscreen. LED flash and vibrator always enable their
     * setting, and wireless charge reads the tester's status. Any other test returns 0.
     */
    suspend fun manualTests(
        udid: String,
        test: ManualTest,
        play: Boolean
    ): Int {


        return when (test) {
            ManualTest.SPEAKER -> {
                manualTestSpeaker(udid, play)
            }
            ManualTest.LCD -> {
                manualTestDeviceScreen(udid, play)
            }
            ManualTest.TOUCHSCREEN -> {
                manualTestTouchScreen(udid, play)
            }
            ManualTest.LED_FLASH -> {
                manualTestLedFlash(udid)
            }
            ManualTest.VIBRATOR -> {
                manualTestVibration(udid)
            }
            ManualTest.WIRELESS_CHARGE -> {
                manualTestWirelessCharge(udid)
            }
            else -> {
                0
            }
        }
    }

    /**
     * The LCD test turns invert display on when play is true and off when it is false.
     */
    private suspend fun manualTestDeviceScreen(
        udid: String,
        play: Boolean
    ) = if (play) setDeviceProperties(
        udid,
        IosProperties.INVERT_DISPLAY,
        IosPropertiesValues.ENABLE
    ) else setDeviceProperties(udid, IosProperties.INVERT_DISPLAY, IosPropertiesValues.DISABLE)

    /**
     * The speaker test turns VoiceOver on or off with play.
     */
    private suspend fun manualTestSpeaker(
        udid: String,
        play: Boolean
    ) = if (play) setDeviceProperties(
        udid,
        IosProperties.VOICE_OVER,
        IosPropertiesValues.ENABLE
    ) else setDeviceProperties(udid, IosProperties.VOICE_OVER, IosPropertiesValues.DISABLE)

    /**
     * The touchscreen test turns AssistiveTouch on or off with play.
     */
    private suspend fun manualTestTouchScreen(
        udid: String,
        play: Boolean
    ) = if (play) setDeviceProperties(
        udid,
        IosProperties.ASSISTIVE_TOUCH,
        IosPropertiesValues.ENABLE
    ) else setDeviceProperties(udid, IosProperties.ASSISTIVE_TOUCH, IosPropertiesValues.DISABLE)

    /**
     * Always enables visual alerts; this path never disables them.
     */
    private suspend fun manualTestLedFlash(udid: String) =
        setDeviceProperties(udid, IosProperties.VISUAL_ALERTS, IosPropertiesValues.ENABLE)

    /**
     * Always enables vibration; this path never disables it.
     */
    private suspend fun manualTestVibration(udid: String) =
        setDeviceProperties(udid, IosProperties.VIBRATION, IosPropertiesValues.ENABLE)

    /**
     * Returns the tester's wireless-charge status directly rather than changing any setting.
     */
    private suspend fun manualTestWirelessCharge(udid: String): Int =
        IosDeviceTester.wirelessChargeStatus(udid)

    /**
     * Returns null when osVersion is null. A non-numeric major part throws NumberFormatException,
     * because toInt is used. An unrecognised or missing model gives true whenever the version is
     * known. The listed older models give true only below major 12. For example, "11.4" on
     * IPHONE_6 gives true, "12.5" on IPHONE_6 gives false, and "15.0" on an unknown model gives
     * true.
     */
    fun isUnsupportedDevice(basicInfo: DeviceBasicInfo.IOS): Boolean? {
        val iOSVersion = basicInfo.osVersion?.split(".")?.first()?.toInt()
        val deviceModel = basicInfo.modelNumber?.let { DeviceModel.fromString(it) }
        val isOlderDevice = when (deviceModel) {
            null,
            DeviceModel.IPHONE_SE_1GEN,
            DeviceModel.IPHONE_6_PLUS,
            DeviceModel.IPHONE_6,
            DeviceModel.IPHONE_5S-> true
            else -> false
        }
        val isUnknownDevice = deviceModel == null

        // && binds tighter than ||, so this reads as (major < 12 and older model) or unknown
        // model.
        return iOSVersion?.let { it < 12 && isOlderDevice || isUnknownDevice }
    }

    /**
     * Needs both a major and a minor version. A missing or non-numeric minor part gives null, for
     * example "17" alone. The result is true from 17.4 upward: "17.3" gives false, "17.4.1" gives
     * true, "18.0" gives true and "16.9" gives false.
     */
    fun hasServiceDeprecated(basicInfo: DeviceBasicInfo.IOS): Boolean? {
        val iOSVersion = basicInfo.osVersion?.split(".")?.first()?.toInt()
        val iOSVersionCutOffValue = basicInfo.osVersion?.split(".")?.getOrNull(1)?.toIntOrNull()

        return iOSVersion?.let { currentVersion ->
            iOSVersionCutOffValue?.let { cutOffVersion ->
                (currentVersion >= 17 && cutOffVersion >= 4) || currentVersion > 17
            }
        }
    }

    fun deviceHasNoisyLog(basicInfo: DeviceBasicInfo.IOS): Boolean? {
        val iOSVersion = basicInfo.osVersion?.split(".")?.first()?.toInt()
        // True from major 16 upward, for example "16.0". A null osVersion gives null, and a
        // non-numeric major part throws.
        return iOSVersion?.let { it > 15 }
    }

    fun skipAfterActivation(basicInfo: DeviceBasicInfo.IOS): Boolean? {
        val iOSVersion = basicInfo.osVersion?.split(".")?.first()?.toInt()
        // True below major 13. For any parsed version, exactly one of this method and
        // skipWifiRequired returns true.
        return iOSVersion?.let { it < 13 }
    }

    fun skipWifiRequired(basicInfo: DeviceBasicInfo.IOS): Boolean? {
        val iOSVersion = basicInfo.osVersion?.split(".")?.first()?.toInt()
        // True from major 13 upward, the complement of skipAfterActivation.
        return iOSVersion?.let { it > 12 }
    }

    /**
     * Counts how many of the checked parts have a usable result: not null, NOT_APPLY or
     * COMING_SOON. Four parts are always checked, and fingerprint is added only when hasTouchID is
     * exactly true, so the result ranges from 0 to 5. For example, a null screen, a COMING_SOON
     * battery and two usable cameras on a Touch ID device with a usable fingerprint give 3.
     */
    fun partsVerificationAvailableKeys(
        devicePartsVerificationInfo: DevicePartsVerificationInfo,
        capabilitiesInfo: DeviceCapabilitiesInfo.IOS
    ): Int {
        fun IosPartVerificationResult.isAvailable(): Boolean =
            this != IosPartVerificationResult.NOT_APPLY && this != IosPartVerificationResult.COMING_SOON

        val tests = mutableListOf(
            devicePartsVerificationInfo.frontCamera,
            devicePartsVerificationInfo.backCamera,
            devicePartsVerificationInfo.battery,
            devicePartsVerificationInfo.screen
        )

        if (capabilitiesInfo.hasTouchID == true) {
            tests.add(devicePartsVerificationInfo.fingerPrint)
        }

        return tests.count { it != null && it.isAvailable()
        }
    }

    /* ---------------- PROLOG RESPONSE DEVICE CHECK STATUS ---------------- */

    fun deviceIsFinancedFromProlog(prologResponse: PrologMobileContentResponse?) : Boolean {
        // A null response counts as not financed. Any status field that matches the financed list
        // counts, whichever field it is.
        return prologResponse?.let { prolog ->
            prologCarrierWithFinancedValue(prolog) > 0
        } ?: false
    }

    fun deviceIsCarrierLockFromProlog(prologResponse: PrologMobileContentResponse?) : Boolean {
        // A null response counts as not carrier-locked.
        return prologResponse?.let { prolog ->
            prologContainsIsCarrierLockValue(prolog)
        } ?: false
    }

    /**
     * Returns the position, 1 to 7, of the first status field whose uppercased value is in the
     * list, or 0 when none match. The order sets the priority: if attStatus is "fraud", the result
     * is 1 whatever the other fields hold. Null fields never match, because the list holds no
     * null.
     */
    private fun prologCarrierWithFinancedValue(prologResponse: PrologMobileContentResponse): Int {
        val financedValues = listOf(
            "UNPAID BILLS",
            "DEVICE UNDER CONTRACT",
            "FRAUD",
            "BUYERS REMORSE",
            "LOST/STOLEN",
            "CLEAN-DEVICE UNDER CONTRACT",
            "ACTIVE ON AN ACCOUNT",
            "UNRECOVERABLE",
            "DEVICE PAYMENT PLAN ACTIVE",
            "REPORTED FRAUD OR NON-PAY",
            "REPORTED LOST/STOLEN",
            "PIB LOCKED"
        )

        val str_vShortTmoStatus = prologResponse.attStatus?.uppercase()
        val str_vShortTmoStatus_tmo = prologResponse.tmoStatus?.uppercase()
        val str_FinancedVzw = prologResponse.vzwStatus?.uppercase()
        val str_vShorttracfoneStatus = prologResponse.tracfoneStatus?.uppercase()
        val str_vd_status_financed_vzw = prologResponse.financialStatusVzw?.uppercase()
        val str_vd_status_deviceinsight_vzw = prologResponse.deviceInsightVzw?.uppercase()
        val str_vd_status_financed_att = prologResponse.financialStatusAtt?.uppercase()

        return when {
            financedValues.contains(str_vShortTmoStatus) -> 1
            financedValues.contains(str_vShortTmoStatus_tmo) -> 2
            financedValues.contains(str_FinancedVzw) -> 3
            financedValues.contains(str_vShorttracfoneStatus) -> 4
            financedValues.contains(str_vd_status_financed_vzw) -> 5
            financedValues.contains(str_vd_status_deviceinsight_vzw) -> 6
            financedValues.contains(str_vd_status_financed_att) -> 7
            else -> 0
        }
    }

    private fun prologContainsIsCarrierLockValue(prologResponse: PrologMobileContentResponse) : Boolean {
        val carrierLockValues = listOf(
            "LOCKED"
        )

        // Only the exact value "LOCKED" in any letter case matches, so "Unlocked" becomes
        // "UNLOCKED" and does not match.
        return carrierLockValues.contains(prologResponse.simLock.uppercase())
    }

    fun prologIsLargeCarrierFromFinancedId(
        prologResponse: PrologMobileContentResponse?
    ) : Boolean {
        // A null response gives true. Otherwise the uppercased carrier must equal one of the three
        // names exactly, so "Verizon" gives true and "Verizon Wireless" gives false.
        return prologResponse?.let { prolog->
            val largeCarriers = listOf("AT&T", "T-MOBILE", "VERIZON")
            return@let largeCarriers.contains(prolog.carrier.uppercase())
        } ?: true
    }

    fun prologGetCarrierFromFinancedId(
        prologResponse: PrologMobileContentResponse?
    ) : String {

        // Turns the first-match code into a short carrier label. Codes 5 to 7 and 0 map to the
        // empty string, as does a null response. For example, when only financialStatusAtt
        // matches, the code is 7 and the result is "".
        return prologResponse?.let { prologResponse->
            when (prologCarrierWithFinancedValue(prologResponse)) {
                1 -> "ATT"
                2 -> "TMO"
                3 -> "VZW"
                4 -> "TRACFONE"
                else -> ""
            }
        } ?: ""
    }
}
