/*
 * Merges each incoming Android external diagnostics event with the results already stored on the
 * component, reacts to factory-reset helper messages, and then publishes the merged state. For
 * each of nine tests, a stored PASS is kept, so passes accumulate across events. The merged event
 * is turned into presentation totals, saved back on the component, turned into hardware problems
 * for the summary, and sent through the component's output. All shared state lives on the
 * component, which this collector both reads and overwrites.
 */
package com.ralrovio.checkin.android.test

import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.device.toAndroidDataRepository
import com.ralrovio.checkin.device.toGraphModel
import com.ralrovio.checkin.model.android.AndroidDeviceSummary
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.HelperMessageType
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds no state of its own; each emit reads and writes fields of component, so what it does
 * depends on what earlier events left there.
 */
internal class ExternalDiagnosticCollector(
    private val component: DeviceTestAndroidComponentImpl,
    private val dataRepository: AndroidDeviceTestDataRepository,
    private val capabilitiesInfo: DeviceCapabilitiesInfo.Android,
) : FlowCollector<DeviceExternalDiagnosticsInfo.Android> {
    override suspend fun emit(externalDiagnosticTestEvents: DeviceExternalDiagnosticsInfo.Android) {
        // Written by this same method at the end of each previous emit, so it holds the merged
        // results so far; its fields are strings that are parsed back with fromString.
        val externalDiagnosticsInfo = component.externalDiagnosticTest

        // A test that has already passed keeps its stored result; otherwise the incoming event wins.
        val touchscreenResult =
            if (ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.touchscreen) == ExternalDiagnosticTestResult.PASS) ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.touchscreen) else externalDiagnosticTestEvents.touchscreen

        // Example: if the stored powerButton parses to PASS, an event carrying any other
        // powerButton value still yields PASS; if it does not parse to PASS, the event's value is
        // used as is.
        val powerButtonResult =
            if (ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.powerButton) == ExternalDiagnosticTestResult.PASS) ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.powerButton) else externalDiagnosticTestEvents.powerButton

        val fingerprintResult =
            if (ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.fingerprint) == ExternalDiagnosticTestResult.PASS) ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.fingerprint) else externalDiagnosticTestEvents.fingerprint

        val proximityResult =
            if (ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.proximity) == ExternalDiagnosticTestResult.PASS) ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.proximity) else externalDiagnosticTestEvents.proximity

        val audioJackResult =
            if (ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.audioJack) == ExternalDiagnosticTestResult.PASS) ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.audioJack) else externalDiagnosticTestEvents.audioJack

        val volumeUpResult =
            if (ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.volumeUp) == ExternalDiagnosticTestResult.PASS) ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.volumeUp) else externalDiagnosticTestEvents.volumeUp

        val volumeDownResult =
            if (ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.volumeDown) == ExternalDiagnosticTestResult.PASS) ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.volumeDown) else externalDiagnosticTestEvents.volumeDown

        val lateralButtonResult =
            if (ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.lateralButton) == ExternalDiagnosticTestResult.PASS) ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.lateralButton) else externalDiagnosticTestEvents.lateralButton

        val gpsResult =
            if (ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.gps) == ExternalDiagnosticTestResult.PASS) ExternalDiagnosticTestResult.fromString(externalDiagnosticsInfo.gps) else externalDiagnosticTestEvents.gps

        // Only the nine result fields are replaced; every other field of the event, including
        // helperMessage, is carried over unchanged.
        val results =
            externalDiagnosticTestEvents.copy(
                volumeUp = volumeUpResult,
                volumeDown = volumeDownResult,
                powerButton = powerButtonResult,
                touchscreen = touchscreenResult,
                proximity = proximityResult,
                audioJack = audioJackResult,
                gps = gpsResult,
                fingerprint = fingerprintResult,
                lateralButton = lateralButtonResult,
            )

        // A null helperMessage, or any type not listed, takes the empty branch; the storing and
        // publishing steps after the when run for every event.
        when (externalDiagnosticTestEvents.helperMessage?.type) {
            HelperMessageType.FACTORY_RESET_PERMISSION -> {
                component.data = component.data.copy(
                    factoryResetPermissionAlert = true,
                )
            }

            // Progress is forced to 100, then emit suspends for 2000 ms before hiding the alert,
            // stopping jobs and marking the reset complete, so this event's results are stored
            // only after that wait.
            HelperMessageType.FACTORY_RESET_STARTED, HelperMessageType.FACTORY_RESET_ALLOWED -> {
                component.data = component.data.copy(factoryResetPermissionAlert = false)
                component.data = component.data.copy(factoryResetProgress = 100)
                delay(2000)
                component.hideFactoryResetAlert()
                component.stopJobs()
                component.data =
                    component.data.copy(factoryResetCompleted = true)
                component.output.invoke(
                    DeviceTestAndroidComponent.Output.FactoryResetSuccess(
                        title = MR.strings.factory_reset_success.localized(),
                        message = MR.strings.factory_reset_success_description.localized(),
                    ),
                )
            }

            // The alert is hidden and then factoryResetPermissionAlert is set to true again before
            // the warning output is sent.
            HelperMessageType.FACTORY_RESET_DENIED -> {
                component.hideFactoryResetAlert()
                component.data =
                    component.data.copy(
                        factoryResetPermissionAlert = true
                    )
                component.output.invoke(
                    DeviceTestAndroidComponent.Output.Warning(
                        title = AR.strings.warning.localized(),
                        message = AR.strings.factory_reset_canceled.localized(),
                    ),
                )
            }

            else -> {}
        }

        // Totals come from the capabilities held by dataRepository, while the hardware problems
        // below use the capabilitiesInfo passed to the constructor.
        val externalDiagnosticsPresentation =
            component.deviceDataPresentation.externalDiagnosticTestsToPresentation(
                results,
                dataRepository.deviceCapabilitiesInfo,
            )

        // Must run before the output below, which reads this field back, and before the next emit,
        // which merges against it.
        component.externalDiagnosticTest =
            results.toGraphModel().copy(
                totalTest = externalDiagnosticsPresentation.totalTest,
                totalSuccessTest = externalDiagnosticsPresentation.totalSuccessTest,
            )

        // Built from the merged results, so it agrees with the stored result.
        val externalHardwareProblems =
            component.deviceDataRepository.getDeviceExternalHardwareProblems(
                results,
                capabilitiesInfo,
            )

        // Only externalHardwareProblems is replaced; the rest of the summary is kept.
        component.summaryData = component.summaryData.copy(externalHardwareProblems = externalHardwareProblems)

        // Converts the stored graph model back to the repository form and passes it through
        // convertExternalHardwareTestsToDamaged before publishing.
        component.output.invoke(
            DeviceTestAndroidComponent.Output.UpdateExternalDiagnosticData(
                externalDiagnosticData = component.convertExternalHardwareTestsToDamaged(
                    component.externalDiagnosticTest.toAndroidDataRepository()
                ),
            ),
        )
    }
}
