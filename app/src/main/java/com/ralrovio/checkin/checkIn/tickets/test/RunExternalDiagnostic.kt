/*
 * Starts the model's external iOS diagnostic with the diagnostic and capability info from a
 * successful test response.
 */
package com.ralrovio.checkin.checkIn.tickets.test

import com.ralrovio.iosdevicetester.DeviceTestData
import com.ralrovio.iosdevicetester.RunTestResponseSkeleton

internal suspend fun TicketsDeviceTestScreenModel.runExternalDiagnostic(
    dataRepository: DeviceTestData.IOS,
    testResult: RunTestResponseSkeleton
) {
    // Callers must pass a Success; any other result throws ClassCastException.
    val response = testResult as RunTestResponseSkeleton.Success

    getExternalDiagnosticTestIOS(
        dataRepository, response.internalDiagnosticTestInfo,
        response.capabilitiesInfo
    )
}
