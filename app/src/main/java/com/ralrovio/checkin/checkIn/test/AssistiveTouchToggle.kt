/*
 * Flips the device's assistive touch setting: the button state picks the opposite value, the
 * owner's device repository applies it to the device with the test data's uuid, and the returned
 * result is shown by the model as a notification.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.IosProperties
import com.ralrovio.iosdevicetester.IosPropertiesValues

internal class AssistiveTouchToggle(
    private val buttonActivated: Boolean,
    private val owner: CheckInTestComponentImpl,
    private val checkInTestData: DeviceTestDataRepository,
    private val model: CheckInTestModel,
) {
    suspend fun run() {
        // A true buttonActivated selects DISABLE and false selects ENABLE, so each call requests
        // the opposite of the flag.
        val assistiveTouchValue = if (buttonActivated) {
            IosPropertiesValues.DISABLE
        } else {
            IosPropertiesValues.ENABLE
        }
        val activateAssistiveTouchNotification = owner.deviceDataRepository.setDeviceProperties(
            udid = checkInTestData.uuid,
            deviceProperty = IosProperties.ASSISTIVE_TOUCH,
            value = assistiveTouchValue,
        )
        // The title follows the value requested, not what setDeviceProperties returned.
        if (assistiveTouchValue == IosPropertiesValues.ENABLE) {
            model.showDeviceOptionsNotification("Assistive Touch Enabled", activateAssistiveTouchNotification)
        } else {
            model.showDeviceOptionsNotification("Assistive Touch Disabled", activateAssistiveTouchNotification)
        }
    }
}
