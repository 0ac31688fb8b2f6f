/*
 * Sends an Assistive Touch property change to the device identified by deviceTestData.uuid and
 * shows a notification carrying the call's result.
 */
package com.ralrovio.checkin.device.test

import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.IosProperties
import com.ralrovio.iosdevicetester.IosPropertiesValues

internal suspend fun DeviceTestComponentImpl.activateAssistiveTouch(
    buttonActivated: Boolean,
    deviceTestData: DeviceTestDataRepository
) {
    // Inverts the button state: buttonActivated true sends DISABLE, false sends ENABLE.
    val status =
        if (buttonActivated) IosPropertiesValues.DISABLE else IosPropertiesValues.ENABLE
    deviceDataRepository.setDeviceProperties(
        deviceTestData.uuid,
        IosProperties.ASSISTIVE_TOUCH,
        status
    ).let {
        // The title follows the value that was sent, not the result of the call.
        when (status) {
            IosPropertiesValues.ENABLE -> showDeviceOptionsNotification(
                "Assistive Touch Enabled", it
            )
            else -> showDeviceOptionsNotification("Assistive Touch Disabled", it)
        }

    }
}
