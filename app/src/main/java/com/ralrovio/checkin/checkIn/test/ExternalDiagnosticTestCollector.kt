/*
 * Collects Android external diagnostic updates and merges each one with the results already stored
 * on the component, so that a check that once passed stays passed. The merged results are turned
 * into a presentation, which is written into a shared reference. The helper message then moves the
 * factory-reset state forward. Last, the merged results are written back to the component together
 * with the presentation's totals. The presentation must be built before those write-backs, because
 * the totals come from it.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.checkin.device.toGraphModel
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.HelperMessageType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * The presentation is held in a Ref.ObjectRef supplied by the caller, so whoever created the ref
 * can read the latest presentation after each emission.
 */
internal class ExternalDiagnosticTestCollector(
    private val component: CheckInTestAndroidComponentImpl,
    private val externalDiagnosticsPresentation: Ref.ObjectRef<ExternalDiagnosticTestsPresentation>,
    private val dataRepository: AndroidDeviceTestDataRepository
) : FlowCollector<DeviceExternalDiagnosticsInfo.Android> {
    override suspend fun emit(externalDiagnosticTestEvents: DeviceExternalDiagnosticsInfo.Android) {
        // A result that already passed is kept; otherwise the newly reported result is used.
        val newExternalDiagnosticTestEvents = externalDiagnosticTestEvents.copy(
            touchscreen = when {
                // component.externalDiagnosticTest is the value written at the end of the previous
                // emit. So if touchscreen was stored as PASS and this event reports a failure, the
                // merged touchscreen stays PASS. The same rule applies to the five fields below.
                ExternalDiagnosticTestResult.fromString(component.externalDiagnosticTest.touchscreen) == ExternalDiagnosticTestResult.PASS -> {
                    ExternalDiagnosticTestResult.fromString(component.externalDiagnosticTest.touchscreen)
                }

                else -> externalDiagnosticTestEvents.touchscreen
            },
            volumeUp = when {
                ExternalDiagnosticTestResult.fromString(component.externalDiagnosticTest.volumeUp) == ExternalDiagnosticTestResult.PASS -> {
                    ExternalDiagnosticTestResult.fromString(component.externalDiagnosticTest.volumeUp)
                }

                else -> externalDiagnosticTestEvents.volumeUp
            },
            volumeDown = when {
                ExternalDiagnosticTestResult.fromString(component.externalDiagnosticTest.volumeDown) == ExternalDiagnosticTestResult.PASS -> {
                    ExternalDiagnosticTestResult.fromString(component.externalDiagnosticTest.volumeDown)
                }

                else -> externalDiagnosticTestEvents.volumeDown
            },
            powerButton = when {
                ExternalDiagnosticTestResult.fromString(component.externalDiagnosticTest.powerButton) == ExternalDiagnosticTestResult.PASS -> {
                    ExternalDiagnosticTestResult.fromString(component.externalDiagnosticTest.powerButton)
                }

                else -> externalDiagnosticTestEvents.powerButton
            },
            audioJack = when {
                ExternalDiagnosticTestResult.fromString(component.externalDiagnosticTest.audioJack) == ExternalDiagnosticTestResult.PASS -> {
                    ExternalDiagnosticTestResult.fromString(component.externalDiagnosticTest.audioJack)
                }

                else -> externalDiagnosticTestEvents.audioJack
            },
            lateralButton = when {
                ExternalDiagnosticTestResult.fromString(component.externalDiagnosticTest.lateralButton) == ExternalDiagnosticTestResult.PASS -> {
                    ExternalDiagnosticTestResult.fromString(component.externalDiagnosticTest.lateralButton)
                }

                else -> externalDiagnosticTestEvents.lateralButton
            },
        )
        // The presentation combines the merged results with the repository's device capabilities.
        // Its totalTest and totalSuccessTest are read again below.
        externalDiagnosticsPresentation.element =
            component.deviceDataPresentation.externalDiagnosticTestsToPresentation(
                newExternalDiagnosticTestEvents,
                dataRepository.deviceCapabilitiesInfo
            )

        // A null helperMessage gives a null type and falls to else, which leaves the factory-reset
        // fields unchanged.
        when (externalDiagnosticTestEvents.helperMessage?.type) {
            // A permission request only raises the factory-reset alert. The reset is not yet
            // treated as complete.
            HelperMessageType.FACTORY_RESET_PERMISSION -> {
                component.testData = component.testData.copy(
                    showFactoryResetAlert = true
                )
            }
            // For a started or allowed reset, the alert is hidden and progress is set to 100. That
            // state is held for 2000 ms before the bar is made determinate. Jobs are then stopped
            // before factoryResetCompleted is set and FactoryResetSuccess is emitted.
            HelperMessageType.FACTORY_RESET_STARTED,
            HelperMessageType.FACTORY_RESET_ALLOWED -> {
                component.testData = component.testData.copy(
                    showFactoryResetAlert = false
                )
                component.testData = component.testData.copy(
                    factoryResetProgress = 100,
                )
                delay(2000)

                component.testData = component.testData.copy(
                    isFactoryResetIndeterminate = false
                )

                component.stopJobs()

                component.testData = component.testData.copy(
                    factoryResetCompleted = true
                )

                component.output(CheckInTestAndroidComponent.Output.FactoryResetSuccess)
            }
            // On denial the alert is shown again and a Warning is emitted. stopJobs is not called,
            // so collection and testing carry on.
            HelperMessageType.FACTORY_RESET_DENIED -> {
                component.testData = component.testData.copy(
                    isFactoryResetIndeterminate = false
                )
                component.testData = component.testData.copy(
                    showFactoryResetAlert = true
                )
                component.output(
                    CheckInTestAndroidComponent.Output.Warning(
                        "Warning!",
                        "Factory reset canceled",
                    )
                )
            }

            else -> Unit
        }

        // externalDiagnosticsInfoData and externalDiagnosticTest get equal values from two
        // separate toGraphModel calls. Both take their totals from the presentation built above.
        component.externalDiagnosticTestsInfoData = newExternalDiagnosticTestEvents.toGraphModel()
            .copy(
                totalTests = externalDiagnosticsPresentation.element.totalTest,
                totalSuccessTest = externalDiagnosticsPresentation.element.totalSuccessTest
            )

        // This stored value is what the next emission reads when it decides which results to keep
        // as PASS.
        component.externalDiagnosticTest =
            newExternalDiagnosticTestEvents.toGraphModel().copy(
                totalTests = externalDiagnosticsPresentation.element.totalTest,
                totalSuccessTest = externalDiagnosticsPresentation.element.totalSuccessTest,
            )
    }
}
