/*
 * Sends a manual test request with its play flag to the device repository. Only for
 * WIRELESS_CHARGE, it passes the returned result, together with the device's capabilities, to
 * updateManualTestByResult. The two functions differ only in where the UUID and capabilities come
 * from: the passed DeviceTestDataRepository or testSkeletonData.
 */
package com.ralrovio.checkin.device.test

import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.ManualTest

internal suspend fun DeviceTestComponentImpl.requestManualTest(
    deviceTestData: DeviceTestDataRepository, test: ManualTest, play: Boolean
) {
    deviceDataRepository.manualTests(
        deviceTestData.uuid,
        test,
        play
    ).also {
        // Other tests leave the result unused.
        when (test) {
            ManualTest.WIRELESS_CHARGE -> updateManualTestByResult(
                it,
                deviceTestData.deviceCapabilitiesInfo
            )
            else -> {
            }
        }
    }
}

internal suspend fun DeviceTestComponentImpl.requestManualTestFromSkeleton(
    test: ManualTest, play: Boolean
) {
    deviceDataRepository.manualTests(
        testSkeletonData.uuid,
        test,
        play
    ).also {
        when (test) {
            ManualTest.WIRELESS_CHARGE -> updateManualTestByResult(
                it,
                testSkeletonData.deviceCapabilitiesInfo
            )
            else -> {
            }
        }
    }
}
