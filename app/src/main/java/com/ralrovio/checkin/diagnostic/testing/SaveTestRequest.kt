/*
 * Sends manual-test requests for one device in the order speaker, LCD, touchscreen, each with play
 * false; each suspending call finishes before the next starts.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.ralrovio.iosdevicetester.ManualTest

internal suspend fun TestingBatchComponentImpl.saveTestRequest(
    uuid: String,
) {
    deviceDataRepository.manualTests(
        udid = uuid,
        test = ManualTest.SPEAKER,
        play = false,
    )
    deviceDataRepository.manualTests(
        udid = uuid,
        test = ManualTest.LCD,
        play = false,
    )
    deviceDataRepository.manualTests(
        udid = uuid,
        test = ManualTest.TOUCHSCREEN,
        play = false,
    )
}
