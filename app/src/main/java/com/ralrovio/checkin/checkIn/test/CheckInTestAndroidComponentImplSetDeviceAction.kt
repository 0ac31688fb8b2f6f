/*
 * Forwards one AndroidCommands action to component.deviceDataRepository, keyed by the test data's
 * uuid and the component's phone number; calling the instance makes that single suspend call.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.androiddevicetester.AndroidCommands
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository

internal class CheckInTestAndroidComponentImplSetDeviceAction(
    private val component: CheckInTestAndroidComponentImpl,
    private val checkInTestData: AndroidDeviceTestDataRepository,
    private val action: AndroidCommands,
) {
    suspend operator fun invoke() {
        component.deviceDataRepository.setDeviceActions(
            checkInTestData.uuid,
            action,
            component.phoneNumber,
        )
    }
}
