/*
 * Receives iOS external-diagnostic snapshots from a flow and folds each one into the shared state
 * of a DeviceTestComponentImpl. For each emitted value it may first lock the account, when
 * passcodeRequiresDeviceLocked is set and either the power button passed, the display value is 0
 * or the device lock value is 1. It then keeps any stored Face ID result, builds the presentation
 * totals, and updates externalDiagnosticTest, the summary's hardware problems and the stored
 * diagnostics. Finally it outputs the damage conversion. The Face ID tooltip text comes from a Ref
 * shared with the caller, so it is read at each emission rather than at construction.
 */
package com.ralrovio.checkin.device.test

import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class ExternalDiagnosticCollector(
    private val deviceTestComponent: DeviceTestComponentImpl,
    private val dataRepository: DeviceTestDataRepository,
    private val capabilitiesInfo: DeviceCapabilitiesInfo.IOS,
    private val faceIdTooltipInfo: Ref.ObjectRef<String>,
) : FlowCollector<DeviceExternalDiagnosticsInfo.IOS>
{
    override suspend fun emit(value: DeviceExternalDiagnosticsInfo.IOS) {

        if (value.powerButton == ExternalDiagnosticTestResult.PASS) {
            if (deviceTestComponent.data.passcodeRequiresDeviceLocked) deviceTestComponent.updateAccountLocks(
                dataRepository,
                true
            )
        }

        value.displayValue?.let {
            if (it == 0 && deviceTestComponent.data.passcodeRequiresDeviceLocked) deviceTestComponent.updateAccountLocks(
                dataRepository,
                true
            )
        }

        // Unlike the two checks above, this one passes a second true flag to updateAccountLocks.
        value.deviceLockValue?.let {
            if (it == 1 && deviceTestComponent.data.passcodeRequiresDeviceLocked) deviceTestComponent.updateAccountLocks(
                dataRepository,
                true, true
            )
        }

        // A Face ID result already stored takes precedence over the one just received
        var deviceExternalDiagnosticsInfo: DeviceExternalDiagnosticsInfo.IOS = value
        // The stored faceId string must parse via fromString, otherwise the non-null assertion
        // throws.
        if (deviceTestComponent.externalDiagnosticTestsInfoData.faceId != null)
            deviceExternalDiagnosticsInfo =
                value.copy(faceId = ExternalDiagnosticTestResult.fromString(deviceTestComponent.externalDiagnosticTestsInfoData.faceId!!)!!)


        val externalTestPresentation: ExternalDiagnosticTestsPresentation =
            deviceTestComponent.deviceDataPresentation
                .externalDiagnosticTestsToPresentation(
                    deviceExternalDiagnosticsInfo,
                    capabilitiesInfo
                )

        // Graph model of the merged value, with test counts taken from the presentation just
        // built.
        deviceTestComponent.externalDiagnosticTest =
            deviceExternalDiagnosticsInfo.toGraphModel()
                .copy(
                    totalTest = externalTestPresentation.totalTest,
                    totalSuccessTest = externalTestPresentation.totalSuccessTest
                )

        // A non-empty description from the device wins; a null or empty one falls back to the
        // tooltip text in faceIdTooltipInfo.
        deviceTestComponent.externalDiagnosticTest = when {
            deviceExternalDiagnosticsInfo.faceIdDescription != null
                    && deviceExternalDiagnosticsInfo.faceIdDescription!!.isNotEmpty()
            ->
                deviceTestComponent.externalDiagnosticTest.copy(
                    faceIdDescription = deviceExternalDiagnosticsInfo.faceIdDescription
                        ?: ""
                )
            else -> deviceTestComponent.externalDiagnosticTest.copy(faceIdDescription = faceIdTooltipInfo.element)
        }

        val externalHardwareProblems: List<String> =
            deviceTestComponent.deviceDataRepository.getDeviceExternalHardwareProblems(
                deviceExternalDiagnosticsInfo,
                capabilitiesInfo
            )

        deviceTestComponent.summaryData = deviceTestComponent.summaryData.copy(
            externalHardwareProblems = externalHardwareProblems
        )
        // Overwrites the stored diagnostics that the Face ID check above reads on the next
        // emission.
        deviceTestComponent.externalDiagnosticTestsInfoData =
            deviceExternalDiagnosticsInfo.toGraphModel()

        // Emitted last, after all component state above has been updated.
        deviceTestComponent.output(
            DeviceTestComponent.Output.UpdateExternalDiagnosticData(
                deviceTestComponent.convertExternalHardwareTestsToDamaged(
                    deviceExternalDiagnosticsInfo
                )
            )
        )
    }
}
