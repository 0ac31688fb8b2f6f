/*
 * Calls saveRawData with the deviceTest id from a Success result; any other result fails the cast.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.checkin.server.model.device.CheckInTestResult

internal suspend fun CheckInTestAndroidComponentImpl.saveRawDataForResult(res: CheckInTestResult) {
    saveRawData(
        (res as CheckInTestResult.Success).deviceTest.id
    )
}
