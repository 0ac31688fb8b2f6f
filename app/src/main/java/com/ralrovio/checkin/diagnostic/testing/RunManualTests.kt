/*
 * Asks the Android repository to run the speaker, LCD and touchscreen manual tests on uuid, in
 * that order, each with false.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.ralrovio.iosdevicetester.ManualTest

internal suspend fun TestingBatchComponentImpl.runManualTests(uuid: String) {
    androidDataRepository.manualTests(uuid, ManualTest.SPEAKER, false)
    androidDataRepository.manualTests(uuid, ManualTest.LCD, false)
    androidDataRepository.manualTests(uuid, ManualTest.TOUCHSCREEN, false)
}
