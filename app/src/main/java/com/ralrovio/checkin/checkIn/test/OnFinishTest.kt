/*
 * Finishes a check-in test by looking up the last saved test for the check-in, and saves only when
 * that test belongs to the device under test. On a mismatch, the Android variant clears lastTest
 * and raises the IMEI alert. The other variant instead stores the found test as pending and flags
 * the device as unsaved. On a lookup error, both variants clear loading and emit a localized error
 * output.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.device.CheckInTestResult
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import dev.icerock.moko.resources.localized
import kotlinx.coroutines.delay

internal suspend fun CheckInTestAndroidComponentImpl.onFinishTest(
    deviceCheckIn: DeviceCheckIn,
    model: CheckInTestAndroidComponentImplModel
) {
    val res = checkInRepository.findLastTestByCheckInId(deviceCheckIn.id)
    when (res) {
        is CheckInTestResult.Success -> {
            // A mismatch returns before onSaveTest, so nothing is saved on this path.
            if (res.deviceTest.deviceId != testData.test.deviceBasicInfo.imei) {
                testData = testData.copy(lastTest = null, showImeiAlert = true)
                return
            }
            model.onSaveTest()
        }

        is CheckInTestResult.Error -> {
            testData = testData.copy(loading = false)
            // An error with no data or no message gives an empty detail string.
            output(
                CheckInTestAndroidComponent.Output.Error(
                    MR.strings.unexpected_error.localized(),
                    res.data?.message ?: ""
                )
            )
        }
    }
}

internal suspend fun CheckInTestComponentImplModel.onFinishTest(deviceCheckIn: DeviceCheckIn) {
    delay(500)
    // An empty check-in id skips the lookup and saves straight away.
    if (deviceCheckIn.id == "") {
        onSaveTest()
    } else {
        val res = component.checkInRepository.findLastTestByCheckInId(deviceCheckIn.id)
        when (res) {
            is CheckInTestResult.Success -> {
                // The last saved test belongs to a different device
                if (res.deviceTest.deviceId != component.testData.test.deviceInfo.imei) {
                    component.testData = component.testData.copy(
                        deviceTestPending = res.deviceTest,
                        unsavedDevice = true
                    )
                } else {
                    onSaveTest()
                }
            }

            is CheckInTestResult.Error -> {
                component.output(
                    CheckInTestComponent.Output.Error(
                        MR.strings.unexpected_error.localized(),
                        res.data?.message ?: ""
                    )
                )
                component.testData = component.testData.copy(
                    loading = false
                )
            }
        }
    }
}
