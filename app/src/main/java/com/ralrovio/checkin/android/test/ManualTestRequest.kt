/*
 * Sends a manual test request with the play flag for the device's uuid and, for wireless charging
 * only, applies the returned result.
 */
package com.ralrovio.checkin.android.test

import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.iosdevicetester.ManualTest

internal suspend fun DeviceTestAndroidComponentImpl.manualTestRequest(
    deviceTestData: AndroidDeviceTestDataRepository,
    test: ManualTest,
    play: Boolean,
) {
    val result = deviceDataRepository.manualTests(deviceTestData.uuid, test, play)

    // Results of every other test are dropped here.
    if (test == ManualTest.WIRELESS_CHARGE)
        updateManualTestByResult(result, deviceTestData.deviceCapabilitiesInfo)
}
