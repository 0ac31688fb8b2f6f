/*
 * Calls deviceDataRepository.manualTests once for each manualTestsPlaying entry, passing the
 * repository's uuid and false.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository

internal suspend fun CheckInTestAndroidComponentImpl.manualTestsOnSave(repository: AndroidDeviceTestDataRepository) {
    manualTestsPlaying.forEach {
        deviceDataRepository.manualTests(
            repository.uuid, it, false
        )
    }
}
