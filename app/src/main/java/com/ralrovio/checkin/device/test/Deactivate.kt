/*
 * Sends the DEACTIVATE command to the device identified by deviceTestData.uuid and shows the
 * call's result in a "Deactivate" notification.
 */
package com.ralrovio.checkin.device.test

import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.IosCommands

internal suspend fun DeviceTestComponentImpl.deactivate(deviceTestData: DeviceTestDataRepository) {
    deviceDataRepository.setDeviceActions(
        deviceTestData.uuid,
        IosCommands.DEACTIVATE
    ).let { showDeviceOptionsNotification("Deactivate", it) }
}
