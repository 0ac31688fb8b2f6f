/*
 * Saves raw data under the id of the device test in the result, which must be a Success or the
 * cast throws.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.checkin.server.model.device.CheckInTestResult

internal class OnSaveTestSaveRawJob(
    private val impl: CheckInTestComponentImpl,
    private val res: CheckInTestResult,
) {
    suspend fun run() {
        val id = (res as CheckInTestResult.Success).deviceTest.id
        impl.saveRawData(id)
    }
}
