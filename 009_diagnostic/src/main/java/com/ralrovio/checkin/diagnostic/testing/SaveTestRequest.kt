package com.ralrovio.checkin.diagnostic.testing

import com.ralrovio.iosdevicetester.ManualTest

/**
 * Stores SPEAKER, LCD and TOUCHSCREEN as failed for this device, one call each, in that order.
 */
internal suspend fun TestingBatchComponentImpl.saveTestRequest(
    uuid: String,
) {
    deviceDataRepository.manualTests(
        deviceId = uuid,
        manualTest = ManualTest.SPEAKER,
        result = false,
    )
    deviceDataRepository.manualTests(
        deviceId = uuid,
        manualTest = ManualTest.LCD,
        result = false,
    )
    deviceDataRepository.manualTests(
        deviceId = uuid,
        manualTest = ManualTest.TOUCHSCREEN,
        result = false,
    )
}
