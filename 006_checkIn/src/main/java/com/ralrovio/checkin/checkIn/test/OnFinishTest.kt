package com.ralrovio.checkin.checkIn.test

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.device.CheckInTestResult
import com.ralrovio.checkin.server.model.device.DeviceCheckIn

import dev.icerock.moko.resources.localized

internal suspend fun CheckInTestAndroidComponentImpl.onFinishTest(
    deviceCheckIn: DeviceCheckIn,
    model: CheckInTestAndroidComponentImplModel
) {
    val res = checkInRepository.findLastTestByCheckInId(deviceCheckIn.id)
    when (res) {
        is CheckInTestResult.Success -> {
            // A last test whose deviceId differs from this device's IMEI is not saved; the
            // incorrect-device alert is raised instead.
            if (res.deviceTest.deviceId != testData.test.deviceBasicInfo.imei) {
                testData = testData.copy(lastTest = null, incorrectDeviceAlert = true)
                return
            }
            model.onSaveTest()
        }

        is CheckInTestResult.Error -> {
            // Clears loading so the screen can leave its loading state; the detail falls back to
            // an empty message when data is null.
            testData = testData.copy(isLoading = false)
            output(
                CheckInTestAndroidComponent.Output.Error(
                    MR.strings.unexpected_error.localized(),
                    res.data?.message ?: ""
                )
            )
        }
    }
}
