/*
 * Forwards a request to start or stop a manual test to the device data repository. Only the result
 * of the wireless charge test is fed back through updateManualTestByResult. The Android variant
 * also tracks which tests are playing, adding a test on play and removing it on stop, and its
 * contains checks keep a test from being added twice here.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository

internal suspend fun CheckInTestAndroidComponentImpl.onManualTestRequest(
    test: ManualTest,
    play: Boolean,
    checkInTestData: AndroidDeviceTestDataRepository
) {
    if (!this.manualTestsPlaying.contains(test) && play) {
        this.manualTestsPlaying.add(test)
    }
    if (this.manualTestsPlaying.contains(test) && !play) {
        this.manualTestsPlaying.remove(test)
    }
    val result = deviceDataRepository.manualTests(
        checkInTestData.uuid,
        test, play
    )

    if (test == ManualTest.WIRELESS_CHARGE) {
        updateManualTestByResult(result)
    }
}

internal suspend fun CheckInTestComponentImpl.onManualTestRequest(
    checkInTestData: DeviceTestDataRepository, test: ManualTest, play: Boolean
) {
    val result = deviceDataRepository
        .manualTests(checkInTestData.uuid, test, play)

    when (test) {
        // Every other test ignores the result.
        ManualTest.WIRELESS_CHARGE -> updateManualTestByResult(result, checkInTestData.deviceCapabilitiesInfo)
        else -> {}
    }
}
