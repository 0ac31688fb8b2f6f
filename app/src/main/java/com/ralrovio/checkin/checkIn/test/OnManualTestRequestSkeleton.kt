/*
 * Runs a manual test against the skeleton data's device uuid, and only a wireless charge result
 * updates the capability info.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.iosdevicetester.ManualTest

internal suspend fun CheckInTestComponentImpl.onManualTestRequestSkeleton(
    test: ManualTest, play: Boolean
) {
    val result = deviceDataRepository
        .manualTests(checkInTestSkeletonData.uuid, test, play)

    // Results of every other test are dropped.
    when (test) {
        ManualTest.WIRELESS_CHARGE -> updateManualTestByResult(result, checkInTestSkeletonData.deviceCapabilitiesInfo)
        else -> {}
    }
}
