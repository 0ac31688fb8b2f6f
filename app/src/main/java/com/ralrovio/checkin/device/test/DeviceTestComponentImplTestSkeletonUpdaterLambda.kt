/*
 * Holds a skeleton test result so that invoking the object later starts external diagnostics with
 * that result's diagnostic info and capabilities.
 */
package com.ralrovio.checkin.device.test

import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.RunTestResponseSkeleton

internal class DeviceTestComponentImplTestSkeletonUpdaterLambda(private val component: DeviceTestComponentImpl, private val dataRepository: DeviceTestDataRepository, private val testResult: RunTestResponseSkeleton) {
    public suspend operator fun invoke() {
        // The cast requires testResult to be RunTestResponseSkeleton.Success; any other subtype
        // throws ClassCastException before startExternalDiagnostics runs.
        component.startExternalDiagnostics(dataRepository, (testResult as RunTestResponseSkeleton.Success).internalDiagnosticTestInfo, testResult.capabilitiesInfo)
    }
}
