/*
 * After a 100 ms pause, marks the manual test shown for this device.
 */
package com.ralrovio.checkin.diagnostic.testing

import kotlinx.coroutines.delay

internal suspend fun TestingBatchComponentImpl.setShowManualTest(deviceId: String) {
    delay(100)
    data = data.copy(
        showManualTest = true,
        lastManualTestId = deviceId,
    )
}
