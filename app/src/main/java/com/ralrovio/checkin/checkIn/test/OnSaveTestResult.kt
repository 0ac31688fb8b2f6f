/*
 * Saves raw data under the device test id of a successful check-in test result.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.checkin.server.model.device.CheckInTestResult
import com.ralrovio.checkin.base.createDestroyLaunch

internal suspend fun CheckInTestComponentImpl.onSaveTestResult(testResult: CheckInTestResult) {
    createDestroyLaunch {
        // Expects a Success result, and any other subtype fails this cast.
        val testResponse = (testResult as CheckInTestResult.Success)
        saveRawData(testResponse.deviceTest.id)
    }
}
