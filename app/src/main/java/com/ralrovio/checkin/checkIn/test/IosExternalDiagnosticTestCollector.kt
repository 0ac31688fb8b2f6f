package com.ralrovio.checkin.checkIn.test

// The iPhone's external-diagnostics collector; the Android one is ExternalDiagnosticTestCollector.

import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import kotlinx.coroutines.flow.FlowCollector

internal class IosExternalDiagnosticTestCollector(
    private val component: CheckInTestComponentImpl,
    private val dataRepository: DeviceTestDataRepository,
    private val capabilitiesInfo: DeviceCapabilitiesInfo.IOS,
    private val faceIDTooltipInfo: String
) : FlowCollector<DeviceExternalDiagnosticsInfo.IOS> {

    override suspend fun emit(externalDiagnosticTest: DeviceExternalDiagnosticsInfo.IOS) {
        var test = externalDiagnosticTest

        val displayValue = externalDiagnosticTest.displayValue
        // A passing power button or a display value of 0 locks the account, but only when the
        // passcode requires the device to be locked.
        if (externalDiagnosticTest.powerButton == ExternalDiagnosticTestResult.PASS
            || displayValue == 0
        ) {
            if (component.testData.passcodeRequiresDeviceLocked) {
                component.updateAccountLocks(dataRepository, triggerByDeviceLockEvent = true)
            }
        }

        val deviceLockValue = externalDiagnosticTest.deviceLockValue
        // A device lock value of 1 also sets the activation lock, under the same passcode
        // condition.
        if (deviceLockValue == 1 && component.testData.passcodeRequiresDeviceLocked) {
            component.updateAccountLocks(
                dataRepository,
                triggerByDeviceLockEvent = true,
                deviceLockEventDetected = true
            )
        }

        // A faceId stored from an earlier emission replaces the incoming one. Once recorded, it is
        // kept for all later emissions.
        component.externalDiagnosticTestsInfoData.faceId?.let {
            test = externalDiagnosticTest.copy(faceId = it)
        }

        component.externalDiagnosticTest = component.deviceDataPresentation.externalDiagnosticTestsToPresentation(
            test,
            capabilitiesInfo
        )
        // The incoming Face ID description wins when it is non-empty. Otherwise the shared
        // fallback tooltip is used.
        component.externalDiagnosticTest =
            if (!test.faceIdDescription.isNullOrEmpty()) component.externalDiagnosticTest.copy(
                tooltipFaceId = test.faceIdDescription ?: ""
            ) else component.externalDiagnosticTest.copy(tooltipFaceId = faceIDTooltipInfo)

        component.summaryData = component.summaryData.copy(
            externalHardwareProblems = component.deviceDataRepository.getDeviceExternalHardwareProblems(
                test,
                capabilitiesInfo
            )
        )

        // Stored last, so the next emission carries over this faceId.
        component.externalDiagnosticTestsInfoData = test
    }
}
