/*
 * Same request as manualTestRequest but keyed by testSkeletonData's uuid and capabilities; only
 * WIRELESS_CHARGE results update the manual test state.
 */
package com.ralrovio.checkin.android.test

import com.ralrovio.iosdevicetester.ManualTest

internal suspend fun DeviceTestAndroidComponentImpl.manualTestSkeletonRequest(
    test: ManualTest,
    play: Boolean,
) {
    val result = deviceDataRepository.manualTests(testSkeletonData.uuid, test, play)

    if (test == ManualTest.WIRELESS_CHARGE)
        updateManualTestByResult(result, testSkeletonData.deviceCapabilitiesInfo)
}
