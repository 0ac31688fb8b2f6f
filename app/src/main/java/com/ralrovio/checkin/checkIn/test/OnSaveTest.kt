/*
 * Sends LCD, speaker and touchscreen manual test requests for the given device uuid in that order,
 * each with play set to false.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.ManualTest

internal suspend fun CheckInTestComponentImpl.onSaveTest(checkInTestData: DeviceTestDataRepository) {
    // The returned results are not used.
    deviceDataRepository
        .manualTests(checkInTestData.uuid, ManualTest.LCD, false)

    deviceDataRepository
        .manualTests(checkInTestData.uuid, ManualTest.SPEAKER, false)

    deviceDataRepository
        .manualTests(checkInTestData.uuid, ManualTest.TOUCHSCREEN, false)
}
