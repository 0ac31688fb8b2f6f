/*
 * Takes the deviceTest id from a Success testResult and passes it to saveRawData; any other result
 * fails the cast.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.checkin.server.model.device.CheckInTestResult

internal suspend fun CheckInTestAndroidComponentImpl.saveRawDataForTest(testResult: CheckInTestResult) {
    saveRawData(
        (testResult as CheckInTestResult.Success).deviceTest.id
    )
}
