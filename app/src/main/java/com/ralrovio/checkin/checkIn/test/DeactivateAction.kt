/*
 * Sends the DEACTIVATE command to the device with the test data's uuid through the owner's device
 * repository, then shows the returned result in the model under the title "Deactivate".
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.IosCommands

internal class DeactivateAction(
    private val owner: CheckInTestComponentImpl,
    private val checkInTestData: DeviceTestDataRepository,
    private val model: CheckInTestModel,
) {
    suspend fun run() {
        val deactivateNotification = owner.deviceDataRepository.setDeviceActions(
            checkInTestData.uuid,
            IosCommands.DEACTIVATE
        )
        model.showDeviceOptionsNotification("Deactivate", deactivateNotification)
    }
}
