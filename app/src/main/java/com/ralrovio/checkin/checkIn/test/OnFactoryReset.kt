/*
 * Drives a factory reset of the device identified by the repository's uuid, updating the
 * component's testData as it goes. It first makes sure the helper is installed, then either starts
 * the helper and waits on the model for completion, or falls back to the model's fastboot reset
 * when the helper still isn't reported installed.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository

import kotlinx.coroutines.delay

internal suspend fun CheckInTestAndroidComponentImpl.onFactoryReset(
    checkInTestData: AndroidDeviceTestDataRepository,
    model: CheckInTestAndroidComponentImplModel
) {
    testData = when (AndroidDeviceTester.helperInstalled(checkInTestData.uuid)) {
        0 -> {
            AndroidDeviceTester.installHelper(checkInTestData.uuid)
            delay(1000)
            // This is assigned before the copy below reads testData, so the progress of 30 is kept
            // in the when result.
            testData = testData.copy(factoryResetProgress = 30)
            testData.copy(
                helperIsInstalled = AndroidDeviceTester.helperInstalled(checkInTestData.uuid) == 1
            )
        }

        else -> {
            testData.copy(helperIsInstalled = true)
        }
    }


    if (testData.helperIsInstalled) {
        testData = testData.copy(factoryResetProgress = 70)

        delay(3000)
        AndroidDeviceTester.startHelper(
            checkInTestData.uuid,
            checkInTestData.deviceBasicInfo.osVersion
        )
        model.waitForFactoryResetCompleted()
    } else {
        model.factoryRestByFastboot()

    }
}
