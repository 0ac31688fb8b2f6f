package com.ralrovio.checkin.checkIn.test

import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.ManualTest

internal suspend fun CheckInTestComponentImpl.onManualTestRequest(
    checkInTestData: DeviceTestDataRepository, test: ManualTest, play: Boolean
) {
    val result = deviceDataRepository
        .manualTests(checkInTestData.uuid, test, play)

    // Only the wireless charge result updates the capability info; other results are dropped.
    when (test) {
        ManualTest.WIRELESS_CHARGE -> updateManualTestByResult(result, checkInTestData.deviceCapabilitiesInfo)
        else -> {}
    }
}
